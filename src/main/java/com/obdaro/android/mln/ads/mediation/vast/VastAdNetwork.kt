/*
 * Creates VAST video requests from a single tag URL, and only for the MEDIA context. Every other
 * context is logged and gets null. The nested Factory builds a network only from a Vast config and
 * throws for any other config type. It links an A9 header network when the config's header network
 * ID resolves to one.
 */
package com.obdaro.android.mln.ads.mediation.vast

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.headerbid.a9.A9HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.networks.vast.AdTag
import timber.log.Timber

class VastAdNetwork(tagUrl: String, private val a9: A9HeaderNetwork?) : AdNetwork.Video {

  /**
   * Built once per network and shared by every request this network creates.
   */
  private val adTag: AdTag = AdTag(tagUrl)

  override fun createVideoRequest(
      contextId: ContextId, param: AdNetworkParameter?
  ): AdRequest.Video? =
      when (contextId) {
        ContextId.MEDIA -> VastAdRequest(adTag, a9)
        else -> {
          Timber.d("Unable to create PreRoll request for context $contextId")
          null
        }
      }

  class Factory : AdManager.NetworkFactory {
    override fun createNetwork(
        networkConfig: AdNetworkConfig,
        headerNetworks: Map<String, HeaderNetwork>
    ): AdNetwork = when (networkConfig) {
      is AdNetworkConfig.Vast -> VastAdNetwork(
          networkConfig.url,
          networkConfig.headerNetworkId?.let { headerNetworks[it] } as? A9HeaderNetwork
      )
      else -> throw IllegalStateException("Unable to create VAST network from config $networkConfig")
    }
  }
}
