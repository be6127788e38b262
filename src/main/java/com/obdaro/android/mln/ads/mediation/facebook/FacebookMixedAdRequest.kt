/*
 * Requests a Facebook native ad for the mixed-mode slot and pairs it with an inflated stream ad
 * view. FacebookNativeOnSubscribe supplies an Observable of NativeAd. Each emitted ad is mapped to
 * a newly inflated layout wrapped in a FacebookStreamAdViewHolder, and the result is a Response.
 * The Response binds the ad to the holder only in onResume, so the view has no ad content until
 * the host calls it.
 */
package com.obdaro.android.mln.ads.mediation.facebook

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.facebook.FacebookNativeOnSubscribe
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamAdViewHolder
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamData
import com.facebook.ads.NativeAd
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.Observable

class FacebookMixedAdRequest(private val placementId: String, override val timeOut: Int?) : AdRequest.MixedMode() {

    override val name: String = placementId

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Mixed> {
        // The map lambda reads the context through this delegate rather than capturing the context
        // parameter itself.
        val contextRef by CheckedWeakRef(context)
        return FacebookNativeOnSubscribe.requestNativeAd(context, placementId)
                .map { nativeAd ->
                    val contentView = LayoutInflater.from(contextRef).inflate(R.layout.stream_ad_view_facebook, null, false)
                    val viewHolder = FacebookStreamAdViewHolder(contentView, false)
                    Response(viewHolder, nativeAd)
                }
    }

    /**
     * adView is the holder's root view, so tinting and binding through the holder change what is
     * shown.
     */
    class Response(private val holder: FacebookStreamAdViewHolder, val ad: NativeAd) : AdResponse.Mixed {

        override val requiresDisclaimer = false

        override val adView: View
            get() = holder.itemView

        override fun setTint(tint: Int) {
            holder.setTint(tint)
        }

        override fun onResume() {
            holder.setNativeAd(ad)
        }

        /**
         * Pause and destroy do nothing here, so the ad stays bound to the holder after either
         * call.
         */
        override fun onPause() {}
        override fun onDestroy() {}

        /**
         * Builds separate stream data from the same ad, without going through the holder.
         */
        override fun getStreamData(wideLayout: Boolean): StreamData =
                FacebookStreamData(ad, wideLayout)

        override val isResizeable = true
    }
}
