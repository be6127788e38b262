/*
 * Capability interfaces that ad results implement for each format. The WebAd types expose a view
 * plus pause, resume and destroy hooks that the host forwards. Mixed combines a web view with
 * stream data, and AppOpen results can prefetch their content before being shown.
 */
package com.obdaro.android.mln.ads.mediation

import android.content.Context
import android.net.Uri
import android.view.View
import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.Completable

object AdResponse {

	interface Prefetchable {
		fun onPrefetchAdContent(): Completable
	}

	interface WebAd {
		val adView: View

		fun onPause()
		fun onResume()
		fun onDestroy()
	}

	interface Related : WebAd

	interface Stream {
		fun getStreamData(requestForWide: Boolean): StreamData
	}
	interface Mixed : WebAd, Stream {
		val isResizeable: Boolean
		fun setTint(tint: Int)
		val requiresDisclaimer: Boolean
	}

	interface Banner : WebAd {
		val bannerRotationDelay: Int
		val debugId: String
	}

	interface Video {
		val vastTagUri: Uri?
	}

	interface AppOpen : Prefetchable {
		val imageUrl: String?
		val callToAction: String?
		fun recordImpression(context: Context)
		fun handleClick(context: Context, clickedComponent: String)
	}
}
