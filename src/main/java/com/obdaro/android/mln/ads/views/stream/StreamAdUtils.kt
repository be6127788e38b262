/*
 * Styles stream ad views. One method restyles an ad card for a dark look. The other two build a
 * chip span and stretch it over a whole string, so the result of getAdChipBackground is meant to
 * be passed into setChipOnText.
 */
package com.obdaro.android.mln.ads.views.stream

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.kotlin.extensions.setMargins
import com.ixrotor.android.mln.views.StreamFooterViewGroup
import com.ixrotor.android.mln.views.utils.ChipTextSpan

/**
 * Helper methods for the Stream Ad
 */
object StreamAdUtils {

  /**
   * Inverts a default stream ad view.
   */
  fun invertStreamAd(
    background: CardView,
    title: TextView?,
    content: TextView?,
    footerView: StreamFooterViewGroup?,
    callToAction: TextView?
  ) {
    background.setBackgroundColor(Color.BLACK)
    background.cardElevation = 0f
    // Zero radius and zero elevation turn the card into a flat, square black block.
    background.radius = 0f
    title?.setTextColor(Color.WHITE)
    content?.setTextColor(Color.WHITE)
    // apply returns the footer, so setMargins can be chained; a null footer skips both calls.
    footerView?.apply { drawSeparator = false }?.setMargins {
      topMargin = 0
    }
    // Light gray text is paired with the dark button background set on the next line.
    callToAction?.setTextColor(Color.parseColor("#D6D6D6"))
    callToAction?.setBackgroundResource(R.drawable.stream_call_to_action_button_bg_dark)
  }

  /**
   * Used to display the `Ad` chip
   */
  fun getAdChipBackground(context: Context, color: Int): ChipTextSpan {
    // The corner and size dimensions are read as pixels from resources, and white and the caller's
    // color are passed through unchanged.
    return ChipTextSpan(
        context.resources.getDimension(R.dimen.stream_ad_disclaimer_corner),
        context.resources.getDimension(R.dimen.stream_ad_chip_size),
        Color.WHITE,
        color
    )
  }

  /**
   * Sets the chip span over the whole text
   */
  fun setChipOnText(background: ChipTextSpan, text: String): CharSequence =
      SpannableString(text).apply {
        // The span covers 0 to length. Exclusive-exclusive keeps text inserted at either edge
        // outside the span. An empty string yields a zero-length span.
        setSpan(
            background,
            0,
            length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
      }
}
