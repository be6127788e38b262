/*
 * Binds a native ad to a card row in a stream, acting as the view side of a presenter that pushes
 * the headline, body, call to action, advertiser, media aspect ratio and the ad itself.
 * Construction finds every child view and fails at once if one is missing or has the wrong type.
 * It then builds the disclaimer chip that prefixes the headline and snapshots the layout
 * constraints. It optionally inverts colours and finally registers the child views with the native
 * ad view. Tinting later recolours the chip and the card. A factory inflates one layout per row
 * with a fixed invert flag.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.views.stream.StreamAdUtils
import com.obdaro.android.mln.application.MobileLocalNews
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.StreamFooterViewGroup
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.ixrotor.android.mln.views.utils.ChipTextSpan

// Looks up a child view of the expected type or fails with a descriptive message
private inline fun <reified T : View> View.findTypedView(id: Int): T =
    findViewById<View>(id) as? T ?: error(
        "Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

class DfpStreamAdViewHolder(itemView: View, invert: Boolean) :
    PresentableViewHolder<DfpBoxAdPresenter.View, DfpBoxAdPresenter>(itemView),
    DfpBoxAdPresenter.View,
    StreamTintHook.Tintable {

    private val constraintLayout = itemView.findTypedView<ConstraintLayout>(R.id.ad_constraint)
    private val cardView = itemView.findTypedView<CardView>(R.id.root_card)
    private val mediaView = itemView.findTypedView<MediaView>(R.id.ad_media_view)
    private val titleView = itemView.findTypedView<TextView>(R.id.title)
    private val descriptionView = itemView.findTypedView<TextView>(R.id.description)
    private val footerView = itemView.findTypedView<StreamFooterViewGroup>(R.id.stream_footer)
    private val callToActionView = itemView.findTypedView<TextView>(R.id.call_to_action)
    // The chip starts in the app theme colour; setTint replaces it by mutating this same span
    // object.
    private val disclaimerBackground: ChipTextSpan = StreamAdUtils.getAdChipBackground(context,
        MobileLocalNews.getAppThemeTinter().color)
    private val disclaimer: CharSequence = StreamAdUtils.setChipOnText(disclaimerBackground,
        context.getString(R.string.mln_ad_disclaimer))
    // Cloned once from the inflated layout, so later ratio changes edit this copy and reapply it
    // with every other constraint kept as inflated.
    private val constraintSet = ConstraintSet().apply { clone(constraintLayout) }

    init {
        // Runs before dfpContentAd is initialised, because property initialisers and init blocks
        // execute in declaration order.
        if (invert) {
            StreamAdUtils.invertStreamAd(cardView, titleView, descriptionView,
                footerView, callToActionView)
        }
    }

    // The native ad view must know which child shows each asset before setNativeAd is called, so
    // registration happens here at construction.
    private val dfpContentAd: UnifiedNativeAdView = itemView.findTypedView<UnifiedNativeAdView>(R.id.dfp_content_ad_view).apply {
        setMediaView(mediaView)
        headlineView = titleView
        bodyView = descriptionView
        callToActionView = this@DfpStreamAdViewHolder.callToActionView
        advertiserView = footerView
    }

    override fun setTint(tint: Int) {
        // The disclaimer text holds this span, so changing its colour recolours the chip. The
        // title is invalidated because its text itself has not changed and would not redraw
        // otherwise.
        disclaimerBackground.backgroundColor = tint
        titleView.invalidate()
        AppThemeTinter(tint, false).tintForeground(cardView)
    }

    override fun setCallToAction(callToAction: CharSequence) { callToActionView.bindOrHide(
        callToAction
    ) { text ->
        this.text = text
    } }

    // For example, the headline "Sale" becomes the disclaimer chip, a space, then "Sale".
    override fun setHeadline(headline: CharSequence) { titleView.bindOrHide(headline) { text ->
        this.text = SpannableStringBuilder().append(disclaimer, " ", text)
    } }

    override fun setBody(body: CharSequence) { descriptionView.bindOrHide(body) { text ->
        this.text = text
    } }

    // Unlike the other setters, this one assigns the footer text directly instead of going through
    // bindOrHide.
    override fun setAdvertiser(advertiser: CharSequence) { footerView.text = advertiser }

    // The ratio becomes text, so 1.5f becomes "1.5", which ConstraintSet reads as width over
    // height. applyTo then rewrites the layout's constraints from the whole set.
    override fun setMediaAspectRatio(ratio: Float) {
        constraintSet.setDimensionRatio(mediaView.id, ratio.toString())
        constraintSet.applyTo(this.constraintLayout)
    }

    override fun setNativeAd(ad: UnifiedNativeAd) = dfpContentAd.setNativeAd(ad)

    companion object {

        // Each call returns a new factory that captures invert; every holder it creates uses that
        // flag.
        @JvmStatic
        fun factory(invert: Boolean): ViewHolderFactory<DfpStreamAdViewHolder> = object : ViewHolderFactory<DfpStreamAdViewHolder> {

            // Passing false for attachToRoot uses the parent only for layout params and leaves
            // adding the view to the recycler.
            override fun createViewHolder(parent: ViewGroup) = DfpStreamAdViewHolder(
                itemView = LayoutInflater.from(parent.context).inflate(R.layout.stream_ad_view_dfp, parent, false),
                invert = invert
            )

            override fun getViewHolderType() = DfpStreamAdViewHolder::class.java
        }
    }
}
