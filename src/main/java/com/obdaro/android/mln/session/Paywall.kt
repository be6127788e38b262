package com.obdaro.android.mln.session

import android.content.Context

import com.obdaro.paywall.AuthenticationService
import com.obdaro.paywall.PaywallResponse
import com.obdaro.paywall.internal.Utils
import com.obdaro.paywall.meter.MeterPolicy
import com.obdaro.paywall.support.mg2.Mg2Service
import com.obdaro.paywall.support.vx.PianoVxService

import java.io.File

import okhttp3.OkHttpClient

import org.threeten.bp.Clock

/**
 * The paywall as the session's screens see it: the meter counts each unpaid read, and a user whose
 * login the service still holds as entitled reads without it.
 */
class Paywall(private val clock: Clock, private val policy: MeterPolicy, val service: AuthenticationService) {

    val status: Status
        get() = Status(true, service.authorizedUser.isPresent)

    /**
     * An entitled user is always allowed and the meter left as it is, so the response has no meter status.
     */
    fun requestItemAccess(id: String): PaywallResponse =
            if (status.isUserAuthorized) PaywallResponse(PaywallResponse.Result.ALLOWED, null)
            else policy.requestItemAccess(id, clock.instant())

    class Status(val isPaywallEnabled: Boolean, val isUserAuthorized: Boolean)

    private class Config(val meterLimit: Int, val meterPeriodDays: Int,
                         val mg2: com.obdaro.paywall.support.mg2.ConfigData?,
                         val vx: com.obdaro.paywall.support.vx.ConfigData?)

    companion object {
        /** The setting: {"meterLimit", "meterPeriodDays", and the login service's "mg2" or "vx" configuration}. */
        const val SETTING = "PAYWALL_CONFIG_OBJECT"

        @JvmStatic
        fun fromSetting(json: String, context: Context, clock: Clock, network: OkHttpClient): Paywall {
            val config = Utils.gson().fromJson(json, Config::class.java)
            val userFile = File(context.filesDir, "paywall_user.json")
            val service = config.mg2?.let { Mg2Service(it, userFile, clock, network) }
                ?: config.vx?.let { PianoVxService(it, userFile, clock, network) }
                ?: throw IllegalArgumentException("$SETTING names no login service")
            return Paywall(clock, MeterPolicy(config.meterLimit, config.meterPeriodDays), service)
        }
    }
}
