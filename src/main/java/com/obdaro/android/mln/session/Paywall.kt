package com.obdaro.android.mln.session

import com.obdaro.paywall.AuthenticationService
import com.obdaro.paywall.PaywallResponse
import com.obdaro.paywall.meter.MeterPolicy

import org.threeten.bp.Clock

/**
 * The paywall as the session's screens see it: the meter counts each unpaid read, and a user whose
 * login the service still holds as entitled reads without it.
 */
class Paywall(private val clock: Clock, private val policy: MeterPolicy, private val service: AuthenticationService) {

    val status: Status
        get() = Status(true, service.authorizedUser.isPresent)

    /**
     * An entitled user is always allowed and the meter left as it is, so the response has no meter status.
     */
    fun requestItemAccess(id: String): PaywallResponse =
            if (status.isUserAuthorized) PaywallResponse(PaywallResponse.Result.ALLOWED, null)
            else policy.requestItemAccess(id, clock.instant())

    class Status(val isPaywallEnabled: Boolean, val isUserAuthorized: Boolean)
}
