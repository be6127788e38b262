package com.obdaro.android.mln.ads.mediation

import android.content.Context
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence

object AdUtils {
    // CCPA vendor-specific keys
    @JvmField
    val googleRDPKey = "rdp"
    @JvmField
    val a9PrivacyKey = "aps_privacy"
    /**
     * Shares its key string with a9PrivacyKey.
     */
    @JvmField
    val a9IABKey = "aps_privacy"
    @JvmField
    val googleIABKey = "IABUSPrivacy_String"
    @JvmField
    val vastIABKey = "us_privacy"

    @JvmStatic
    fun canTrack(context: Context): Boolean {
        // Network adapters should use this call to ask about the user's
        // preference regarding data tracking so that they always bind to the same state.
        val pref = MobileLocalNews.getSharedPreferences(context)
        // Every caller reads the same stored preference, so all adapters see one tracking state.
        return Persistence.getCcpaCanTrack(pref, context)
    }

    @JvmStatic
    fun hasPolicyControlOption(): Boolean {
        // Check if we even have an option to control ad targeting.
        // If CCPA is configured to be live, the answer is "yes".
        return MobileLocalNews
                .getComplianceModule()
                .ccpaConfig
                .isLive
    }

    @JvmStatic
    fun getGoogleRDPValue(context: Context): Int {
        // Google Privacy semantics are expressed via an integer value.
        return if (!canTrack(context)) 1 else 0
    }

    @JvmStatic
    fun getA9PrivacyString(context: Context): String {
        // Format: 1 followed by two flags
        // - {Y|N}: a policy control option is available
        // - {Y|N}: the user may not be tracked
        return "1" +
                (if (hasPolicyControlOption()) "Y" else "N") +
                (if (canTrack(context)) "N" else "Y")
    }

    @JvmStatic
    fun getIABUSPrivacyString(context: Context): String {
        // Semantics follow the IAB "US Privacy" string.
        // Format: 1 followed by three flags
        // - {Y|N}: notice has been offered (a policy control option is available)
        // - {Y|N}: the user has opted out of tracking
        // - Y: always set
        return "1" +
                (if (hasPolicyControlOption()) "Y" else "N") +
                (if (!canTrack(context)) "Y" else "N") +
                "Y"
    }
}
