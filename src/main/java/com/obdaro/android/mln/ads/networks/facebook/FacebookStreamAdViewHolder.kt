/*
 * Binds a Facebook native ad into a stream card and registers the card's views with the ad for
 * interaction. The constructor looks up every subview by id and throws if one is missing or has
 * the wrong type. When invert is true, it restyles the card once, at construction. setNativeAd and
 * clearNativeAd implement the presenter's View interface: setting fills the text views, rebuilds
 * the ad-options view and registers the views last, and clearing undoes the registration and the
 * options view. The companion factory captures invert and inflates the layout for each new holder.
 */
package com.obdaro.android.mln.ads.networks.facebook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.views.stream.StreamAdUtils
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.getContext
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class FacebookStreamAdViewHolder(itemView: View, invert: Boolean) : PresentableViewHolder<FacebookStreamAdPresenter.View, FacebookStreamAdPresenter>(itemView), FacebookStreamAdPresenter.View, StreamTintHook.Tintable{
    // Each view must exist and have the expected type, otherwise construction fails
    private val cardView : CardView = itemView.findViewById<View>(R.id.root_card) as? CardView
        ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.root_card)} and type ${CardView::class.java.simpleName}")

    private val adLayout : NativeAdLayout = itemView.findViewById<View>(R.id.fb_native_layout) as? NativeAdLayout
        ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.fb_native_layout)} and type ${NativeAdLayout::class.java.simpleName}")

    private val adIcon : MediaView = itemView.findViewById<View>(R.id.ad_icon) as? MediaView
        ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.ad_icon)} and type ${MediaView::class.java.simpleName}")
    private val adMedia : MediaView = itemView.findViewById<View>(R.id.ad_media_view) as? MediaView
        ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.ad_media_view)} and type ${MediaView::class.java.simpleName}")
    private val adOptions : FrameLayout = itemView.findViewById<View>(R.id.ad_options) as? FrameLayout
        ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.ad_options)} and type ${FrameLayout::class.java.simpleName}")

    private val adTitle : TextView = itemView.findViewById<View>(R.id.ad_title) as? TextView
        ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.ad_title)} and type ${TextView::class.java.simpleName}")
    private val sponsored : TextView = itemView.findViewById<View>(R.id.sponsored_label) as? TextView
        ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.sponsored_label)} and type ${TextView::class.java.simpleName}")
    private val adDescription : TextView = itemView.findViewById<View>(R.id.ad_description) as? TextView
        ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.ad_description)} and type ${TextView::class.java.simpleName}")

    private val adLink : TextView = itemView.findViewById<View>(R.id.ad_link) as? TextView
        ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.ad_link)} and type ${TextView::class.java.simpleName}")
    private val adBody : TextView = itemView.findViewById<View>(R.id.ad_body) as? TextView
        ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.ad_body)} and type ${TextView::class.java.simpleName}")
    private val callToAction : TextView = itemView.findViewById<View>(R.id.call_to_action) as? TextView
        ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.call_to_action)} and type ${TextView::class.java.simpleName}")

    /**
     * These are the icon, media and text views handed to the ad as clickable; cardView and
     * adOptions are not in the list.
     */
    private val clickableViews: List<View> = listOf(
        adIcon,
        adMedia,

        adTitle,
        sponsored,
        adDescription,

        adLink,
        adBody,
        callToAction
    )

    /**
     * The inversion runs only here, so a holder keeps the style it was built with through every
     * rebind.
     */
    init {
        if (invert){
            StreamAdUtils.invertStreamAd (cardView , adTitle , adBody ,null,callToAction)
            adOptions.background = null
        }
    }
    /**
     * Each call builds a fresh tinter from the given tint and applies it to the card's foreground.
     */
    override fun setTint(tint : Int) {
        AppThemeTinter(tint,false).tintForeground(cardView)
    }

    override fun setNativeAd(ad: NativeAd) {
        // This clears any earlier registration of this ad before rebinding, so the registration at
        // the end starts from a clean state.
        ad.unregisterView()

        adTitle.bindOrHide(ad.advertiserName){
            text = it
        }
        adDescription.bindOrHide(ad.adBodyText){
            text = it
        }

        // If the ad gives no sponsored text (null), the label falls back to the app's own
        // advertisement string.
        sponsored.text = ad.sponsoredTranslation ?:
                getContext().getString(R.string.advertisement)

        // Old children are removed first, so a rebound holder holds at most one AdOptionsView,
        // built for the current ad and adLayout.
        adOptions.removeAllViews()
        adOptions.addView(AdOptionsView(getContext(), ad, adLayout))

        adDescription.text = ad.adBodyText
        adLink.bindOrHide(ad.adSocialContext){
            text = it
        }
        adBody.bindOrHide(ad.adHeadline){
            text = it
        }
        callToAction.bindOrHide(ad.adCallToAction){
            text = it
        }

        // Registration comes last, after every view has its content, and links adLayout, adMedia,
        // adIcon and clickableViews to this ad.
        ad.registerViewForInteraction(adLayout, adMedia, adIcon, clickableViews)
    }

    /**
     * This reverses setNativeAd's registration and options view; the text views keep their old
     * content until the next bind.
     */
    override fun clearNativeAd(ad : NativeAd){
        ad.unregisterView()
        adOptions.removeAllViews()
    }

    companion object {
        /**
         * JvmStatic lets Java callers reach factory directly on the class.
         */
        @JvmStatic
        fun factory(invert: Boolean): ViewHolderFactory<FacebookStreamAdViewHolder> {
            return object : ViewHolderFactory<FacebookStreamAdViewHolder> {
                override fun getViewHolderType(): Class<FacebookStreamAdViewHolder> =
                    FacebookStreamAdViewHolder::class.java

                /**
                 * With attachToRoot false, the parent supplies only layout params, and the
                 * inflated view is returned unattached.
                 */
                override fun createViewHolder(parent: ViewGroup): FacebookStreamAdViewHolder =
                    FacebookStreamAdViewHolder(LayoutInflater.from(parent.context).inflate(
                        R.layout.stream_ad_view_facebook, parent, false
                    ), invert)
            }
        }
    }

}
