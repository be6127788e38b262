/*
 * Requests a Facebook native ad for stream slots and wraps each emitted NativeAd in a Response
 * that builds stream data when asked. Unlike the mixed request, it inflates no view and targeting
 * is not used.
 */
package com.obdaro.android.mln.ads.mediation.facebook

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.facebook.FacebookNativeOnSubscribe
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamData
import com.facebook.ads.NativeAd
import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.Observable

class FacebookStreamAdRequest(private val placement: String, override val timeOut: Int?) : AdRequest.Stream() {

    override val name: String = placement

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Stream> {
        return FacebookNativeOnSubscribe.requestNativeAd(context, placement)
                .map { Response(it) }
    }

    class Response(val ad: NativeAd) : AdResponse.Stream {

        /**
         * Builds a new FacebookStreamData on each call, passing wideLayout through unchanged.
         */
        override fun getStreamData(wideLayout: Boolean): StreamData {
            return FacebookStreamData(ad, wideLayout)
        }

    }

}
