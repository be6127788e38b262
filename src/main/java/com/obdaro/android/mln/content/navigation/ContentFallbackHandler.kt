/*
 * Stores a fallback web address on an Intent and, when the launched Activity later finds its
 * content missing, opens that address in a Custom Tab styled with the app theme tinter's toolbar
 * and status colours, then finishes the Activity. addFallback must be applied to the Intent that
 * starts the Activity, because handleMissingContent reads the value back from activity.intent.
 */
package com.obdaro.android.mln.content.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews

import timber.log.Timber

object ContentFallbackHandler {
    private const val EXTRA_FALLBACK_URL = "ContentFallbackHandler.EXTRA_FALLBACK_URL"

    @JvmStatic
    fun addFallback(intent: Intent, url: String?): Intent {
        // A null url is stored as is and reads back as null later, which skips the Custom Tab.
        intent.putExtra(EXTRA_FALLBACK_URL, url)
        return intent
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun handleMissingContent(activity: Activity) {
        val url = activity.intent.getStringExtra(EXTRA_FALLBACK_URL)
        if (null != url) {
            Timber.v("Showing missing content via url %s", url)
            val atc = MobileLocalNews.getAppThemeTinter()
            val intent = CustomTabsIntent.Builder()
                    .addDefaultShareMenuItem()
                    .enableUrlBarHiding()
                    .setToolbarColor(atc.toolbarColor)
                    .setSecondaryToolbarColor(atc.statusColor)
                    .setShowTitle(false)
                    .setStartAnimations(activity, 0, 0)
                    .setExitAnimations(activity, 0, R.anim.activity_slide_out)
                    .build()
            intent.launchUrl(activity, Uri.parse(url))
        }
        // Runs whether or not a tab was launched, so the Activity always leaves the screen.
        activity.finish()
    }
}
