/*
 * Owns the ad networks built from an AdConfiguration and hands out a mediator per placement.
 * Header networks and networks are each built lazily and once, by the factory registered for their
 * type; entries with no factory, or whose factory throws, are logged and left out. Each public
 * create method fixes a placement and the network interface it needs. createMediator then keeps,
 * in configured order, the requests of the networks that implement that interface.
 */
package com.obdaro.android.mln.ads.mediation

import com.obdaro.ads.config.AdConfiguration
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.HeaderNetworkType
import com.obdaro.ads.config.constants.NetworkType
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import timber.log.Timber

/**
 * Builds each placement's waterfall: the networks of its networkOrder, made once by their
 * factories, each asked for a request of the placement's kind; networks that cannot serve it are
 * skipped.
 */
class AdManager(
    val config: AdConfiguration,
    private val networkFactories: Map<NetworkType, NetworkFactory>,
    private val headerNetworkFactories: Map<HeaderNetworkType, HeaderNetworkFactory>
) {

    /**
     * Receives the built header networks keyed by config id, which DFP and Vast configs refer to
     * by headerNetworkId.
     */
    interface NetworkFactory {
        fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork
    }

    interface HeaderNetworkFactory {
        fun createHeaderNetwork(headerConfig: HeaderNetworkConfig): HeaderNetwork
    }

    private val headerNetworks: Map<String, HeaderNetwork> by lazy {
        config.headerNetworks.mapNotNull { (id, headerConfig) ->
            create(id) { headerNetworkFactories[headerConfig.type]?.createHeaderNetwork(headerConfig) }
        }.toMap()
    }

    /**
     * Reading headerNetworks inside this builder forces the header networks to be built first, so
     * they exist before any network factory sees them. Kotlin's default lazy is synchronized, so
     * each map is built once even across threads.
     */
    private val networks: Map<String, AdNetwork> by lazy {
        config.adNetworks.mapNotNull { (id, networkConfig) ->
            create(id) { networkFactories[networkConfig.type]?.createNetwork(networkConfig, headerNetworks) }
        }.toMap()
    }

    private fun <N> create(id: String, factory: () -> N?): Pair<String, N>? = try {
        // A factory lookup that yields null logs a warning and returns null through also. An
        // exception is caught and logged the same way, so one broken network leaves the rest
        // intact.
        factory()?.let { id to it } ?: null.also { Timber.w("No factory for ad network %s", id) }
    } catch (e: Exception) {
        Timber.w(e, "Unable to create ad network %s", id)
        null
    }

    fun createBannerMediator(contextId: ContextId, targeting: AdTargeting) =
        createMediator(contextId, PlacementId.BANNER, targeting) { network: AdNetwork.Banner, param -> network.createBannerRequest(contextId, param) }

    fun createAppOpenMediator(contextId: ContextId, targeting: AdTargeting) =
        createMediator(contextId, PlacementId.APP_OPEN, targeting) { network: AdNetwork.AppOpen, param -> network.createAppOpenRequest(contextId, param) }

    fun createStreamMediator(contextId: ContextId, targeting: AdTargeting) =
        createMediator(contextId, PlacementId.IN_STREAM, targeting) { network: AdNetwork.Stream, param -> network.createStreamRequest(contextId, param) }

    fun createVideoMediator(contextId: ContextId, targeting: AdTargeting) =
        createMediator(contextId, PlacementId.VIDEO, targeting) { network: AdNetwork.Video, param -> network.createVideoRequest(contextId, param) }

    /**
     * Fold, footer and bottom share the MixedMode request and differ only in placement id.
     */
    fun createFoldMediator(contextId: ContextId, targeting: AdTargeting) =
        createMediator(contextId, PlacementId.FOLD, targeting) { network: AdNetwork.MixedMode, param -> network.createMixedRequest(contextId, param) }

    fun createFooterMediator(contextId: ContextId, targeting: AdTargeting) =
        createMediator(contextId, PlacementId.FOOTER, targeting) { network: AdNetwork.MixedMode, param -> network.createMixedRequest(contextId, param) }

    fun createBottomMediator(contextId: ContextId, targeting: AdTargeting) =
        createMediator(contextId, PlacementId.BOTTOM, targeting) { network: AdNetwork.MixedMode, param -> network.createMixedRequest(contextId, param) }

    fun createRelatedMediator(contextId: ContextId, targeting: AdTargeting) =
        createMediator(contextId, PlacementId.RELATED, targeting) { network: AdNetwork.Related, param -> network.createRelatedRequest(contextId, param) }

    private inline fun <reified N : AdNetwork, AD> createMediator(
        contextId: ContextId,
        placementId: PlacementId,
        targeting: AdTargeting,
        createRequest: (N, AdNetworkParameter?) -> AdRequest<AD>?
    ): AdMediator<AD> {
        val placement = config.getPlacement(contextId, placementId)
        // N is reified so that as? can test it at run time. Ids with no built network, networks
        // lacking the needed interface, and null requests all drop out; the rest keep
        // networkOrder's order.
        val waterfall = placement.networkOrder.mapNotNull { entry ->
            (networks[entry.id] as? N)?.let { createRequest(it, entry.requestParameter) }
        }
        return AdMediator(waterfall, targeting.withAdvice(contextId, placementId, placement.targeting))
    }
}
