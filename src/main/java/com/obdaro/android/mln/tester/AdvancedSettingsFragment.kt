package com.obdaro.android.mln.tester

import android.content.Context
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.application.MobileLocalNews

/** A tester's settings, kept in the app's shared preferences. */
class AdvancedSettingsFragment : Fragment() {
    companion object {
        const val PREF_BANNER_DELAY = "AdvancedSettingsFragment.PREF_BANNER_DELAY"

        /** The banner rotation delay in seconds a tester set in place of the ad's own (negative: none), or null. */
        @JvmStatic
        fun getOverrideDelay(context: Context): Int? = MobileLocalNews.getSharedPreferences(context)
            .takeIf { it.contains(PREF_BANNER_DELAY) }?.getInt(PREF_BANNER_DELAY, 0)
    }
}
