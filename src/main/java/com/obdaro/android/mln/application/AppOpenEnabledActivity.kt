/*
 * Checks once on creation for a pending App Open ad and shows it as a full-screen fragment over
 * the content view. It does this only when the activity is not finishing or expiring, the ad
 * module has an ad to hand over, and the screen is in portrait. The ad is kept in a field before
 * the fragment is added, so the fragment can read it back through getAppOpenAd as its host.
 */
package com.obdaro.android.mln.application

import android.content.res.Configuration
import android.os.Bundle
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.views.appopen.AppOpenAdFragment
import timber.log.Timber

abstract class AppOpenEnabledActivity : AdEnabledActivity(), AppOpenAdFragment.AppOpenAdHost {

    companion object {
        /**
         * Tag under which the overlay fragment is added, so it can be found by tag later.
         */
        private val APP_OPEN_AD_TAG = AppOpenEnabledActivity::class.java.canonicalName
    }

    private var appOpenAd: AdResponse.AppOpen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!isFinishing && !isExpiring()) {
            // This is reached only after the finishing and expiring checks pass, so an ending
            // activity never asks the ad module for an ad.
            val openAd = MobileLocalNews.getAdModule().consumeAppOpen()
            if (openAd == null) Timber.d("Skipping display of App Open ad that had no fill")
            else {
                // In landscape the consumed ad is not stored, so getAppOpenAd keeps returning null
                // and nothing is shown.
                if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    Timber.d("Skipping display of App Open ad while not in portrait (video?)")
                } else {
                    // This is set before the transaction so the fragment finds the ad as soon as
                    // it asks its host.
                    appOpenAd = openAd
                    supportFragmentManager.beginTransaction()
                            .add(android.R.id.content,
                                    AppOpenAdFragment(),
                                    APP_OPEN_AD_TAG)
                            .commit()
                }
            }
        } else {
            Timber.d("Ignoring app open configuration for activity that is ending")
        }
    }

    override fun getAppOpenAd(): AdResponse.AppOpen? = appOpenAd
}
