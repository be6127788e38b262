/*
 * Binds an inflated stream ad layout to a presenter that supplies its content. The constructor
 * looks up each required view, sends card and call-to-action clicks to the presenter's launchAd,
 * and builds the tinted disclaimer chip once. setContent loads the image with Picasso and puts the
 * chip before the title. Becoming visible asks the presenter to send an impression, and openAd
 * lets the ad handle its own click. Factory inflates the layout and passes its invert flag to each
 * holder, and setTint recolors the chip.
 */
package com.obdaro.android.mln.ads.networks.mln.stream

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.obdaro.android.mln.ads.views.stream.StreamAdUtils
import com.obdaro.android.mln.application.MobileLocalNews
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.StreamFooterViewGroup
import com.ixrotor.android.mln.views.utils.ChipTextSpan
import com.squareup.picasso.Picasso

/**
 * Finds the child view with [id] and requires it to be of type [T].
 */
private inline fun <reified T : View> View.findViewOfType(id: Int): T {
  // The as? cast means a missing view and a view of the wrong type both fail with the same
  // exception, which names the resource entry and the expected class.
  return findViewById<View>(id) as? T
      ?: throw IllegalStateException(
        "Unable to find view with id " + resources.getResourceEntryName(id) +
            " and type " + T::class.java.simpleName
      )
}

class MlnFeedAdViewHolder
constructor(
  itemView: View,
  invert: Boolean
) : PresentableViewHolder<MlnFeedAdPresenter.View, MlnFeedAdPresenter>(itemView),
    StreamTintHook.Tintable,
    MlnFeedAdPresenter.View {

  private val cardView: CardView
  private val imageView: ImageView
  private val adTitleView: TextView
  private val adContentView: TextView
  private val callToAction: TextView
  private val disclaimerBackground: ChipTextSpan
  private val disclaimer: CharSequence

  init {
    cardView = itemView.findViewOfType<CardView>(R.id.root_card).apply {
      // The presenter is nullable, so a click that arrives before a presenter is bound does
      // nothing.
      setOnClickListener { presenter?.launchAd() }
    }

    imageView = itemView.findViewOfType(R.id.ad_content_image)

    adTitleView = itemView.findViewOfType(R.id.title)

    adContentView = itemView.findViewOfType(R.id.description)

    callToAction = itemView.findViewOfType<TextView>(R.id.call_to_action).apply {
      setOnClickListener { presenter?.launchAd() }
    }

    // The span is kept in a field so that setTint can change its background color later.
    disclaimerBackground = StreamAdUtils.getAdChipBackground(
      context,
      MobileLocalNews.getAppThemeTinter().color
    )

    disclaimer = StreamAdUtils.setChipOnText(
      disclaimerBackground,
      context.getString(R.string.mln_ad_disclaimer)
    )

    // The footer is looked up only here, so a layout without stream_footer fails only when invert
    // is true.
    if (invert) {
      StreamAdUtils.invertStreamAd(
        cardView,
        adTitleView,
        adContentView,
        itemView.findViewOfType<StreamFooterViewGroup>(R.id.stream_footer),
        callToAction
                                  )
    }
  }

  override fun setContent(
    imageUrl: String?,
    title: String,
    content: String
                         ) {
    Picasso.get().load(imageUrl).fit().centerCrop().into(imageView)
    // The title reads as the disclaimer chip, then a space, then the title, so a title of "Sale"
    // shows the chip followed by " Sale".
    adTitleView.text = SpannableStringBuilder()
        .append(disclaimer)
        .append(" ")
        .append(title)
    adContentView.text = content
  }

  override fun onVisibilityChange(visible: Boolean) {
    super.onVisibilityChange(visible)
    // This runs on every visibility change, but only a change to visible asks for an impression,
    // and nothing is sent when no presenter is bound.
    if (visible) {
      presenter?.sendImpression()
    }
  }

  override fun openAd(feedAd: MlnAd.Feed) {
    feedAd.onClick(context)
  }

  class Factory(val invert: Boolean) : ViewHolderFactory<MlnFeedAdViewHolder> {

    override fun createViewHolder(parent: ViewGroup): MlnFeedAdViewHolder {
      val view = LayoutInflater.from(parent.context)
          .inflate(R.layout.stream_ad_view_mln, parent, false)
      return MlnFeedAdViewHolder(view, invert)
    }

    override fun getViewHolderType(): Class<MlnFeedAdViewHolder> {
      return MlnFeedAdViewHolder::class.java
    }
  }

  override fun setTint(tint: Int) {
    // Invalidating the title view makes it redraw with the new chip color.
    disclaimerBackground.backgroundColor = tint
    adTitleView.invalidate()
  }
}
