/*
 * Checks Paywall's meter and entitlement paths against an authentication service whose user the
 * test can swap. With MeterPolicy(1, 30), the first item read is allowed by the meter and a
 * second, different item is denied; once the service reports a user, that same item is allowed
 * outright.
 */
package com.obdaro.android.mln.session

import com.obdaro.paywall.AuthenticationService
import com.obdaro.paywall.PaywallResponse.Result
import com.obdaro.paywall.PaywallUser
import com.obdaro.paywall.meter.MeterPolicy
import com.google.common.base.Optional
import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.Clock

class PaywallTest {
    /**
     * absent means no signed-in user; the service reads this field on every call, so assigning it
     * changes what the paywall sees.
     */
    private var user = Optional.absent<PaywallUser>()
    private val service = object : AuthenticationService {
        override fun getType() = AuthenticationService.ProcessType.BASIC
        override fun getAuthorizedUser() = user
        override fun logout() {}
    }

    @Test
    fun meterDeniesUnpaidReadsPastTheLimitButNotAnEntitledUser() {
        val paywall = Paywall(Clock.systemUTC(), MeterPolicy(1, 30), service)
        assertEquals(Result.ALLOWED_BY_METER, paywall.requestItemAccess("a").requestResult)
        assertEquals(Result.DENIED_BY_METER, paywall.requestItemAccess("b").requestResult)

        user = Optional.of(object : PaywallUser {
            override fun getName() = "reader"
            override fun getId() = "1"
            override fun getAuthToken() = "token"
            override fun getAuthData() = null
        })
        assertEquals(Result.ALLOWED, paywall.requestItemAccess("b").requestResult)
    }
}
