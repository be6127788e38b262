/*
 * Runs one MeterPolicy(2, 30) through one timeline. Two new articles pass by the meter, and a
 * reread passes plainly. On day 29 a third new article is denied with count 2 and a reset at day
 * 30. On day 30 it passes again with the count back to 1.
 */
package com.obdaro.paywall.meter

import com.obdaro.paywall.PaywallResponse.Result
import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.Duration
import org.threeten.bp.Instant

class MeterPolicyTest {
    @Test fun countsDistinctArticlesToDeniedAndResets() {
        val policy = MeterPolicy(2, 30)
        val t0 = Instant.parse("2024-03-01T10:00:00Z")
        assertEquals(Result.ALLOWED_BY_METER, policy.requestItemAccess("a", t0).requestResult)
        assertEquals(Result.ALLOWED_BY_METER, policy.requestItemAccess("b", t0).requestResult)
        // Rereading a gives ALLOWED, not ALLOWED_BY_METER, and the count stays at 2, as the denied
        // status later shows.
        assertEquals(Result.ALLOWED, policy.requestItemAccess("a", t0).requestResult)

        val denied = policy.requestItemAccess("c", t0 + Duration.ofDays(29))
        assertEquals(Result.DENIED_BY_METER, denied.requestResult)
        assertEquals(2, denied.meterStatus.count)
        assertEquals(t0 + Duration.ofDays(30), denied.meterStatus.reset)

        val reset = policy.requestItemAccess("c", t0 + Duration.ofDays(30))
        assertEquals(Result.ALLOWED_BY_METER, reset.requestResult)
        assertEquals(1, reset.meterStatus.count)
    }
}
