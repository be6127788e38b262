/*
 * Builds MLN ad requests for the mediation layer. Factory turns an MLN network config into an
 * MlnAdService and an MlnAdNetwork. The network then maps each ContextId to an app-open, banner or
 * stream request, or to null when it serves no such ad there. Every request shares the one service
 * and the configured timeout, and only banner requests also get the rotation delay.
 */
package com.obdaro.android.mln.ads.mediation.mln

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.obdaro.mlndata.network.OkNetwork
import timber.log.Timber

/**
 * rotationDelay and timeOut come from the config and are passed unchanged into the requests
 * created here.
 */
class MlnAdNetwork(private val adService: MlnAdService,
                   private val rotationDelay: Int,
                   private val timeOut: Int)
    : AdNetwork.Banner, AdNetwork.AppOpen, AdNetwork.Stream {
    /**
     * Only APP_OPEN yields a request; any other context is logged and null is returned.
     */
    override fun createAppOpenRequest(contextId: ContextId, extraParam: AdNetworkParameter?): AdRequest.AppOpen? = when (contextId) {
        ContextId.APP_OPEN -> MlnAppOpenRequest(timeOut, adService)
        else -> {
            Timber.d("Unable to create native request for contextId %s", contextId)
            null
        }
    }

    /**
     * Banners are the default: every context except APP_OPEN and MEDIA gets one, so FRONT_PAGE
     * gets a banner request and MEDIA gets null.
     */
    override fun createBannerRequest(contextId: ContextId, extraParam: AdNetworkParameter?): AdRequest.Banner? =
            when (contextId) {
                ContextId.APP_OPEN, ContextId.MEDIA -> {
                    Timber.d("Unable to create banner request for %s", contextId)
                    null
                }
                else -> MlnBannerRequest(timeOut,
                        adService, rotationDelay)
            }

    /**
     * FRONT_PAGE maps to the BOX stream and CATEGORY to the FEED stream; other contexts get null.
     */
    override fun createStreamRequest(contextId: ContextId, extra: AdNetworkParameter?): AdRequest.Stream? =
            when (contextId) {
                ContextId.FRONT_PAGE -> MlnStreamRequest(timeOut, adService, MlnStreamRequest.StreamType.BOX)
                ContextId.CATEGORY -> MlnStreamRequest(timeOut, adService, MlnStreamRequest.StreamType.FEED)
                else -> {
                    Timber.d("Unable to create stream request for contextId %s", contextId)
                    null
                }
            }


    class Factory(private val network: OkNetwork) : AdManager.NetworkFactory {
        override fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork {
            // A config of any other subtype fails fast with IllegalStateException instead of
            // yielding a network.
            val mln = networkConfig as? AdNetworkConfig.MLN
                    ?: throw IllegalStateException("Unable to cast network config to MLN $networkConfig")

            // Each network gets its own service, carrying the request, impression and click URLs
            // from the config.
            val service = MlnAdService(
                    network, mln.requestUrl, mln.impressionUrl, mln.clickUrl)

            return MlnAdNetwork(service, mln.bannerRotationDelay, mln.timeOut)
        }
    }
}
