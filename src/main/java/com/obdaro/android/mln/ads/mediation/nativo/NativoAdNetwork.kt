/*
 * Builds the Nativo stream network from its config and hands out stream requests for category
 * pages. The Factory is registered as an AdManager.NetworkFactory. It starts the Nativo SDK with
 * the application context and then wraps the Nativo-typed config in a network. The network turns
 * each CATEGORY request into a NativoAdRequest that carries the config's section URLs and timeout.
 * The companion object reads and sets the SDK's developer-log switch, and tells whether a
 * mediator's waterfall contains any Nativo request.
 */
package com.obdaro.android.mln.ads.mediation.nativo

import android.content.Context

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.google.common.base.MoreObjects
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import net.nativo.sdk.NativoSDK
import net.nativo.sdk.ntvutils.NtvAppSettings

/**
 * A nativo ads network.
 */
class NativoAdNetwork(val config: AdNetworkConfig.Nativo) : AdNetwork.Stream {
    override fun toString(): String = MoreObjects.toStringHelper(this)
        .add("config", config)
        .toString()

    class Factory(context: Context) : AdManager.NetworkFactory {
        // Only the application context is kept, through WeakRef, so the property is nullable and
        // is checked each time a network is created.
        private val contextRef: Context? by WeakRef(context.applicationContext)
        // Fails with IllegalStateException in two cases: the context has been released, or the
        // config is not the Nativo subtype. The SDK is initialised before the config type is
        // checked, so a wrong config still triggers init. headerNetworks is not used.
        override fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork {
            (contextRef
                    ?: throw IllegalStateException("Unable to initialize Nativo network after context has been GCed"))
                    .also {
                        NativoSDK.getInstance().init(it)
                    }
            return (networkConfig as? AdNetworkConfig.Nativo
                    ?: throw IllegalStateException("Unable to create nativo network from config $networkConfig"))
                    .let(::NativoAdNetwork)
        }
    }

    /**
     * Only CATEGORY contexts get a request, and param is ignored. Every other ContextId returns
     * null, so this network serves no other page type.
     */
    override fun createStreamRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Stream? {
        return when (contextId) {
            ContextId.CATEGORY -> NativoAdRequest(config.sectionUrls, config.timeOut)
            else -> null
        }
    }

    companion object {
        fun isLoggingEnabled(): Boolean {
            return NtvAppSettings.getInstance().isDevLogsEnabled()
        }

        fun setLoggingEnabled(value: Boolean) {
            // Reads the current flag first and only calls enableDevLogs when the value differs.
            // NativoAdRequest calls this on every request, so repeated calls with the same value
            // do nothing.
            if (NtvAppSettings.getInstance().isDevLogsEnabled() != value) {
                NtvAppSettings.getInstance().enableDevLogs(value)
            }
        }

        /**
         * Returns true when at least one waterfall entry is a NativoAdRequest. An empty waterfall
         * gives false.
         */
        fun requiresTracker(requester: AdMediator<*>): Boolean {
            return requester.waterfall.any { it is NativoAdRequest }
        }

    }
}
