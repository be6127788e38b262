/*
 * Builds the CCPA configuration during app loading and hands it to the loading activity as a
 * ComplianceModule. Loader.load fetches the configuration from the CCPA_DOMAIN setting and may
 * refine its live flag with a geo-IP lookup. It then zips the configuration with the elapsed
 * loading time into a LoadingResult, whose applier logs any errors and installs the module.
 */
package com.obdaro.android.mln.app.injection

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.mlndata.compliance.Compliance
import com.obdaro.mlndata.compliance.ccpa.CcpaConfiguration
import com.obdaro.mlndata.compliance.geoip.GeoIpLookup
import com.obdaro.mlndata.compliance.geoip.GeoIpLookupFactory
import com.obdaro.mlndata.content.SettingRetriever

import rx.Observable
import rx.Single

import timber.log.Timber

class ComplianceModule(val ccpaConfig: CcpaConfiguration) {

    object Loader {
        @JvmStatic
        fun load(settings: SettingRetriever, hasShownCcpa: Boolean): Observable<LoadingResult> {
            val networkService = MobileLocalNews.getNetworkService()
            val appId = MobileLocalNews.getAppId()
            val now = Single.just(AppLoadingActivity.getElapsedMs())

            // A missing setting and a null result from create both fall back to an error
            // configuration carrying the same message, so ccpaConfig is never null.
            val ccpaConfig = settings.getSetting("CCPA_DOMAIN")
                    ?.let {
                        CcpaConfiguration.create(networkService, it, appId)
                                ?: Single.just(CcpaConfiguration.createErrorConfiguration(listOf("Loading: AppSettings.CCPA_DOMAIN not set for this app.")))
                    }
                    ?: Single.just(CcpaConfiguration.createErrorConfiguration(listOf("Loading: AppSettings.CCPA_DOMAIN not set for this app.")))

            // When this is null, the lookup below is skipped.
            val geoIpLookupConfig: GeoIpLookup? = settings.getSetting("GEOIP_SERVICE_CONFIG") {
                GeoIpLookupFactory.create(networkService, it)
            }

            // The geo-IP lookup only runs while the CCPA prompt has not been shown yet
            val finalConfig: Single<CcpaConfiguration>
            if (!hasShownCcpa && geoIpLookupConfig != null) {
                finalConfig = ccpaConfig.flatMap {
                    // Only a live config that would show the warm welcome is checked; it stays
                    // live only when the lookup reports CCPA or UNKNOWN, so any other area turns
                    // it off.
                    if (it.isLive && it.shouldShowWarmWelcome) {
                        geoIpLookupConfig.lookupComplianceAreas()
                                .map { complianceAreas ->
                                    it.copy(isLive = complianceAreas in setOf(Compliance.CCPA, Compliance.UNKNOWN))
                                }
                                .toSingle()
                    } else {
                        Single.just(it)
                    }
                }
            } else {
                finalConfig = ccpaConfig
            }

            // The result is emitted only once both the elapsed-time value and the configuration
            // are available.
            return Single.zip(now, finalConfig, { now, config ->
                val module = ComplianceModule(config)
                return@zip LoadingResult(ComplianceModule::class.java.simpleName, now, object : LoadingResult.Applier {
                    override fun applyLoadingResult(activity: AppLoadingActivity) {
                        // Errors are only logged; the module is installed either way.
                        if (config.isErrorConfig) {
                            Timber.i("Ccpa is errored. Setting isLive to false. Errors:")
                            config.errors.map { Timber.i("  $it") }
                        }

                        activity.applyComplianceModule(module)
                    }
                })
            }).toObservable()
        }
    }
}
