/*
 * Declares per-format capabilities that an ad network implements to build its requests from a
 * context id and an optional parameter. A network may implement several of them. Every factory
 * returns a nullable request, so callers must handle a network that builds none for a given
 * context.
 */
package com.obdaro.android.mln.ads.mediation

import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId

interface AdNetwork {

	interface Related : AdNetwork {
		fun createRelatedRequest(contextId: ContextId, parameter: AdNetworkParameter?): AdRequest.Related?
	}

	interface Banner : AdNetwork {
		fun createBannerRequest(contextId: ContextId, parameter: AdNetworkParameter?): AdRequest.Banner?
	}

	interface Stream : AdNetwork {
		fun createStreamRequest(contextId: ContextId, parameter: AdNetworkParameter?): AdRequest.Stream?
	}

	interface Video : AdNetwork {
		fun createVideoRequest(contextId: ContextId, netParam: AdNetworkParameter?): AdRequest.Video?
	}

	interface AppOpen : AdNetwork {
		fun createAppOpenRequest(contextId: ContextId, netParam: AdNetworkParameter?): AdRequest.AppOpen?
	}

	interface MixedMode : AdNetwork {
		fun createMixedRequest(contextId: ContextId, parameter: AdNetworkParameter?): AdRequest.MixedMode?
	}

}
