/*
 * Builds the app's AdModule from the AD_CONFIG setting and keeps the ads the loading screen
 * fetched. create parses the setting's JSON, logs any issues the configuration reports, and wraps
 * it in an AdManager that has one factory per network type and header network type. The loading
 * screen applies an AdUpdater to store an app-open ad or a front-page stream ad. Screens then read
 * frontPageAd freely, but can take the app-open ad only once through consumeAppOpen.
 */
package com.obdaro.android.mln.app.injection

import android.content.Context
import com.google.gson.GsonBuilder
import com.obdaro.ads.config.AdConfiguration
import com.obdaro.ads.config.AdGsonAdapter
import com.obdaro.ads.config.constants.HeaderNetworkType
import com.obdaro.ads.config.constants.NetworkType
import com.obdaro.android.mln.ads.headerbid.a9.A9HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.dfp.DfpAdNetwork
import com.obdaro.android.mln.ads.mediation.facebook.FacebookAdNetwork
import com.obdaro.android.mln.ads.mediation.mln.MlnAdNetwork
import com.obdaro.android.mln.ads.mediation.nativo.NativoAdNetwork
import com.obdaro.android.mln.ads.mediation.taboola.TaboolaAdNetwork
import com.obdaro.android.mln.ads.mediation.vast.VastAdNetwork
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.network.OkNetwork
import timber.log.Timber

/**
 * The ads: the configuration of the AD_CONFIG setting, the manager that builds each placement's
 * waterfall from it, and the app-open and front-page ads the loading screen requested.
 */
class AdModule(val manager: AdManager) {
    /**
     * Read through the manager each time, so it is always the configuration the manager was built
     * with.
     */
    val config: AdConfiguration get() = manager.config
    /**
     * Written only by AdUpdater.AppOpen and cleared by consumeAppOpen, so a second consumer gets
     * null until another update is applied.
     */
    private var appOpen: AdResponse.AppOpen? = null
    /**
     * Unlike the app-open ad, reading this does not clear it, so every reader sees the same ad
     * until a later FrontPage update replaces it.
     */
    var frontPageAd: AdResponse.Stream? = null
        private set

    /** The app-open ad, once: the first screen to ask shows it. */
    fun consumeAppOpen(): AdResponse.AppOpen? = appOpen.also { appOpen = null }

    /** What a loading-screen ad request brought, applied to the module when the loading screen runs it. */
    sealed class AdUpdater {
        /**
         * A nested class can write the module's private appOpen field and the private setter of
         * frontPageAd, so these updaters are the only outside path to both ads.
         */
        abstract fun apply(module: AdModule)

        object EMPTY : AdUpdater() {
            // Leaves both ads as they were, for a request that brought nothing.
            override fun apply(module: AdModule) = Unit
        }

        class AppOpen(private val ad: AdResponse.AppOpen) : AdUpdater() {
            override fun apply(module: AdModule) {
                // Replaces any earlier app-open ad that was never consumed.
                module.appOpen = ad
            }
        }

        class FrontPage(private val ad: AdResponse.Stream) : AdUpdater() {
            override fun apply(module: AdModule) {
                module.frontPageAd = ad
            }
        }
    }

    companion object {
        const val SETTING = "AD_CONFIG"

        @JvmStatic
        fun create(context: Context, network: OkNetwork, settings: SettingRetriever): AdModule {
            val config = settings.getSetting(SETTING)?.let {
                // The Gson used here carries whatever AdGsonAdapter registers on the builder. A
                // missing setting skips parsing and falls through to AdConfiguration.EMPTY.
                AdGsonAdapter.adapt(GsonBuilder()).create().fromJson(it, AdConfiguration::class.java)
            } ?: AdConfiguration.EMPTY
            // Issues are only logged. The module is still built with the configuration as parsed.
            config.issues.forEach { Timber.w("Ad configuration: %s", it) }
            // TaboolaAdNetwork.FACTORY is a shared instance, while the other factories are created
            // anew for each module with the context, network or settings they need.
            return AdModule(AdManager(config,
                    mapOf(NetworkType.DFP to DfpAdNetwork.Factory(settings),
                            NetworkType.MLN to MlnAdNetwork.Factory(network),
                            NetworkType.NATIVO to NativoAdNetwork.Factory(context),
                            NetworkType.TABOOLA to TaboolaAdNetwork.FACTORY,
                            NetworkType.VAST to VastAdNetwork.Factory(),
                            NetworkType.FACEBOOK to FacebookAdNetwork.Factory(context)),
                    mapOf(HeaderNetworkType.A9 to A9HeaderNetwork.Factory(context))))
        }
    }
}
