/*
 * Builds the homescreen step of app loading. When the feature page domain setting is present it
 * becomes a HomescreenConfiguration, otherwise an error configuration is used. The configuration
 * is paired with the elapsed loading time into a LoadingResult whose applier hands the target a
 * HomescreenModule holding that configuration.
 */
package com.obdaro.android.mln.app.injection

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.homescreen.HomescreenConfiguration
import rx.Observable
import rx.Single

class HomescreenModule(
    val config: HomescreenConfiguration) {

    object Loader {

        @JvmStatic
        fun load(settings: SettingRetriever): Observable<LoadingResult> {
            val networkService = MobileLocalNews.getNetworkService()
            val appId = MobileLocalNews.getAppId()

            // The elapsed time is read when load is called, not when the result is subscribed.
            val time = Single.just(AppLoadingActivity.getElapsedMs())
            val config = settings.getSetting("FEATURE_PAGE_DOMAIN")
                ?.let { HomescreenConfiguration.create(networkService, it, appId) }
                ?: Single.just(HomescreenConfiguration.createErrorConfiguration(Throwable("Empty config. No host found")))

            // Emits once, after both the time and the configuration have emitted.
            return Single.zip(
                time,
                config
            ) { ms, c ->
                val module = HomescreenModule(c)
                LoadingResult(HomescreenModule::class.java.simpleName, ms,
                    LoadingResult.Applier { it.applyHomescreenModule(module) }
                )
            }.toObservable()
        }
    }

}
