/*
 * Builds the Facebook entry for ad mediation: a Factory turns a Facebook network config into a
 * FacebookAdNetwork, first initializing the Audience Network SDK and switching video autoplay off.
 * The network then creates request objects per context. Stream requests are given for front page
 * and category, and mixed requests for articles. Any other context gets null. Both request kinds
 * share the placement id and timeout taken from the config.
 */
package com.obdaro.android.mln.ads.mediation.facebook

import android.content.Context
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.google.common.base.MoreObjects
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

class FacebookAdNetwork(val placementId: String, val timeOut: Int) : AdNetwork.Stream, AdNetwork.MixedMode {

    class Factory(context: Context) : AdManager.NetworkFactory {

        /**
         * The context is held through a weak-reference delegate; if it reads as null when
         * createNetwork runs, the call throws instead of returning a network.
         */
        private val contextRef: Context? by WeakRef(context)

        override fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork {
            // Any config type other than Facebook throws IllegalStateException.
            if (networkConfig is AdNetworkConfig.Facebook) {
                contextRef?.let {
                    // Initialization and both autoplay settings run on every successful
                    // createNetwork call, before the network is returned.
                    AudienceNetworkAds.initialize(it.applicationContext)
                    Timber.d("Configuring facebook settings")
                    AdSettings.setVideoAutoplay(false)
                    AdSettings.setVideoAutoplayOnMobile(false)
                    return FacebookAdNetwork(networkConfig.placement, networkConfig.timeOut)
                }
                throw IllegalStateException("Unable to initialize facebook without a valid context")
            } else {
                throw IllegalStateException("Unable to create FacebookAdNetwork from $networkConfig")
            }
        }
    }

    override fun createStreamRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Stream? = when(contextId) {
        ContextId.FRONT_PAGE, ContextId.CATEGORY -> FacebookStreamAdRequest(placementId, timeOut)
        else -> null
    }

    override fun createMixedRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.MixedMode? = when(contextId) {
        ContextId.ARTICLE -> FacebookMixedAdRequest(placementId, timeOut)
        else -> null
    }

    /**
     * Only placementId appears in the string; timeOut is left out.
     */
    override fun toString(): String = MoreObjects.toStringHelper(this).add("placementId", placementId).toString()
}
