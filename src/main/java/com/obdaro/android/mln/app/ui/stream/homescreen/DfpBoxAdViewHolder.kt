/*
 * Renders a native ad as the front page's box ad. The presenter pushes the ad's text fields, the
 * media aspect ratio and the ad itself. The ad view is told at construction which child views hold
 * the headline, body, call to action and media, so the ad SDK can bind the ad to them. The
 * stream's tint colours only the call-to-action text.
 */
package com.obdaro.android.mln.app.ui.stream.homescreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpBoxAdPresenter
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.AspectFrameLayout

/** The front page's native box ad: a grid tile, or a span across the grid when wide. */
class DfpBoxAdViewHolder(itemView: View) : PresentableViewHolder<DfpBoxAdPresenter.View, DfpBoxAdPresenter>(itemView),
        DfpBoxAdPresenter.View, StreamTintHook.Tintable {
    private val title: TextView = itemView.findViewById(R.id.title)
    private val headline: TextView = itemView.findViewById(R.id.headline)
    private val body: TextView = itemView.findViewById(R.id.body)
    private val callToAction: Button = itemView.findViewById(R.id.ctaButton)
    private val aspectFrame: AspectFrameLayout = itemView.findViewById(R.id.aspect_frame)
    /**
     * The child views are registered once, when the holder is built, so they are in place before
     * any setNativeAd call. headline, body and callToAction are declared above, so they are
     * already assigned when this initializer runs.
     */
    private val adView: UnifiedNativeAdView = itemView.findViewById<UnifiedNativeAdView>(R.id.unifiedNativeAdView).also {
        it.mediaView = itemView.findViewById<MediaView>(R.id.ad_media_view)
        it.headlineView = headline
        it.bodyView = body
        it.callToActionView = callToAction
    }

    override fun setCallToAction(callToAction: CharSequence) {
        this.callToAction.text = callToAction
    }

    override fun setHeadline(headline: CharSequence) {
        this.headline.text = headline
    }

    override fun setBody(body: CharSequence) {
        this.body.text = body
    }

    /** The advertiser follows the advertisement label. */
    override fun setAdvertiser(advertiser: CharSequence) {
        val label = itemView.context.getString(R.string.advertisement)
        // An empty advertiser leaves just the label; advertiser "Bakery" gives the label, a middle
        // dot and "Bakery".
        title.text = if (advertiser.isEmpty()) label else "$label · $advertiser"
    }

    /** ratio is width over height; the frame takes height over width. */
    override fun setMediaAspectRatio(ratio: Float) {
        // For a 16:9 image the ratio is about 1.78, so the frame gets 0.5625 and its height is
        // 9/16 of its width.
        aspectFrame.ratio = 1 / ratio
    }

    override fun setNativeAd(ad: UnifiedNativeAd) = adView.setNativeAd(ad)

    override fun setTint(color: Int) {
        callToAction.setTextColor(color)
    }

    class Factory(private val wide: Boolean) : ViewHolderFactory<DfpBoxAdViewHolder> {
        override fun getViewHolderType(): Class<DfpBoxAdViewHolder> = DfpBoxAdViewHolder::class.java

        /**
         * Inflated with attachToRoot false, so the parent supplies layout params but the adapter
         * does the attaching.
         */
        override fun createViewHolder(parent: ViewGroup) = DfpBoxAdViewHolder(LayoutInflater.from(parent.context).inflate(
                if (wide) R.layout.frontpage_box_ad_dfp_span_layout else R.layout.frontpage_box_ad_dfp_tile_layout, parent, false))
    }
}
