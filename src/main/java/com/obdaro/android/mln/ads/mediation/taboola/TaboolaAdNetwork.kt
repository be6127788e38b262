/*
 * Supplies Taboola related-content requests for article pages. The FACTORY singleton checks that
 * the config is the Taboola subtype and builds the network. createRelatedRequest hands that whole
 * config to a TaboolaAdRequest, but only for ARTICLE contexts. The companion holds the key under
 * which the tracking flag is passed to the Taboola widget.
 */
package com.obdaro.android.mln.ads.mediation.taboola

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest

import timber.log.Timber

class TaboolaAdNetwork(private val config: AdNetworkConfig.Taboola) : AdNetwork.Related {
    override fun createRelatedRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Related? {
        return when (contextId) {
            // Any other context is logged at debug level and returns null, so the caller gets no
            // related request.
            ContextId.ARTICLE -> TaboolaAdRequest(config)
            else -> null.also { Timber.d("Unable to create taboola request for contextId %s", contextId) }
        }
    }

    object FACTORY : AdManager.NetworkFactory {
        override fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork {
            // A config of any other subtype throws IllegalStateException. headerNetworks is not
            // used.
            val taboolaConfig = (networkConfig as? AdNetworkConfig.Taboola
                    ?: throw IllegalStateException("Unable to create TaboolaAdNetwork from $networkConfig"))

            Timber.d("Configuring Taboola Network")
            return TaboolaAdNetwork(taboolaConfig)
        }
    }

    companion object {
        /**
         * Read by TaboolaAdOnSubscribe when it fills in the widget's extra properties.
         */
        const val TABOOLA_CCPA_KEY = "cdns"
    }
}
