/*
 * Binds a Nativo stream ad to an inflated card and implements the presenter's View contract.
 * Construction looks up each child view by id, builds the sponsored chip from the app theme
 * colour, wires the row click to the presenter, and can apply the inverted style. setContent fills
 * the text and loads the image with Picasso. openLanding starts NativoLandingActivity, and setTint
 * recolours the chip and the card foreground. The factory inflates the layout and passes the
 * inverted flag through.
 */
package com.obdaro.android.mln.ads.networks.nativo.stream

import android.content.Intent
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.networks.nativo.NativoLandingActivity
import com.obdaro.android.mln.ads.views.stream.StreamAdUtils
import com.obdaro.android.mln.application.MobileLocalNews
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.StreamFooterViewGroup
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.ixrotor.android.mln.views.utils.ChipTextSpan
import com.squareup.picasso.Picasso

import kotlin.jvm.JvmStatic

import net.nativo.sdk.ntvcore.NtvAdData

class NativoStreamAdViewHolder(itemView: View, invert: Boolean) :
    PresentableViewHolder<NativoStreamAdPresenter.View, NativoStreamAdPresenter>(itemView),
    NativoStreamAdPresenter.View,
    StreamTintHook.Tintable {

    /**
     * Each lookup fails at construction with IllegalStateException if the view is missing or of
     * another type. The message names the id through getResourceEntryName and the expected class.
     */
    private val cardView: CardView = itemView.findViewById<View>(R.id.root_card) as? CardView
        ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.root_card)} and type ${CardView::class.java.simpleName}")

    private val imageView: ImageView = itemView.findViewById<View>(R.id.ad_content_image) as? ImageView
        ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.ad_content_image)} and type ${ImageView::class.java.simpleName}")

    private val disclaimerView: TextView = itemView.findViewById<View>(R.id.disclaimer) as? TextView
        ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.disclaimer)} and type ${TextView::class.java.simpleName}")
    private val titleView: TextView = itemView.findViewById<View>(R.id.title) as? TextView
        ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.title)} and type ${TextView::class.java.simpleName}")
    private val descriptionView: TextView = itemView.findViewById<View>(R.id.description) as? TextView
        ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.description)} and type ${TextView::class.java.simpleName}")
    private val footer: StreamFooterViewGroup = itemView.findViewById<View>(R.id.stream_footer) as? StreamFooterViewGroup
        ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.stream_footer)} and type ${StreamFooterViewGroup::class.java.simpleName}")

    /**
     * Built once per holder from the theme colour at creation time. setTint later changes its
     * backgroundColor in place.
     */
    private val disclaimerBackground: ChipTextSpan = StreamAdUtils.getAdChipBackground(context, MobileLocalNews.getAppThemeTinter().color)
    /**
     * Holds the sponsored-content string with the chip span applied by setChipOnText. It is reused
     * on every setContent call.
     */
    private val disclaimer = StreamAdUtils.setChipOnText(disclaimerBackground, context.getString(R.string.nativo_sponsored_content_banner))

    override fun setTint(tint: Int) {
        disclaimerBackground.backgroundColor = tint
        titleView.invalidate()
        // A new AppThemeTinter built with the given tint and false recolours the card's
        // foreground.
        AppThemeTinter(tint, false).tintForeground(cardView)
    }

    init {
        // presenter is nullable, so a click while no presenter is set does nothing.
        itemView.setOnClickListener { presenter?.openAd() }
        if (invert) StreamAdUtils.invertStreamAd(cardView, titleView, descriptionView, footer, null)
    }

    override fun setContent(title: String, description: String, imageUrl: String, sponsor: String) {
        // A fresh builder on each bind holds the chip text plus a trailing space, so text from a
        // previous bind is not carried over.
        disclaimerView.text = SpannableStringBuilder().append(disclaimer, " ")
        titleView.text = title
        descriptionView.text = description
        // The sponsor name is formatted into the nativo_author_string resource.
        footer.text = context.getString(R.string.nativo_author_string, sponsor)
        // fit() waits until imageView has been measured and resizes the image to it. centerCrop
        // fills the view and crops the overflow.
        Picasso.get().load(imageUrl)
            .fit()
            .centerCrop()
            .into(imageView)
    }

    override fun openLanding(ad: NtvAdData) {
        // The item view's context builds the intent and starts the activity.
        val intent: Intent = NativoLandingActivity.newIntent(context, ad)
        context.startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun factory(inverted: Boolean): ViewHolderFactory<NativoStreamAdViewHolder> = object : ViewHolderFactory<NativoStreamAdViewHolder> {
            override fun getViewHolderType() = NativoStreamAdViewHolder::class.java
            // Inflating with attachToRoot false uses the parent's layout params but lets the
            // RecyclerView add the view itself.
            override fun createViewHolder(parent: ViewGroup) = NativoStreamAdViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.stream_ad_view_nativo,
                    parent,
                    false
                ),
                inverted
            )
        }
    }
}
