/*
 * Renders a DFP display ad inside a card row and implements the presenter's View contract. The
 * constructor looks up four child views, hides either the title or the bottom label depending on
 * forFrontPage, and optionally inverts the card colors. setData moves the ad view that the data
 * supplies into the frame, and detach takes it back out, so each bind needs both calls as a pair.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.views.stream.StreamAdUtils
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class DfpStreamDisplayAdViewHolder(itemView: View, invert: Boolean, forFrontPage: Boolean) :
    PresentableViewHolder<DfpStreamDisplayAdPresenter.View, DfpStreamDisplayAdPresenter>(itemView),
    DfpStreamDisplayAdPresenter.View, StreamTintHook.Tintable {

    private val cardView: CardView
    private val titleView: TextView
    private val adFrame: FrameLayout
    private val bottomTextView: TextView

    /**
     * Holds the ad view currently placed in adFrame so that detach can remove that exact view; it
     * is null when nothing is bound.
     */
    private var adView: PublisherAdView? = null

    init {
        cardView = get(itemView, R.id.root_card, CardView::class.java)
        titleView = get(itemView, R.id.title,TextView::class.java)
        adFrame = get(itemView, R.id.ad_view_frame, FrameLayout::class.java)
        bottomTextView = get(itemView, R.id.bottom_textview, TextView::class.java)

        // Front-page rows keep the title and hide the bottom label, and other rows do the reverse,
        // so exactly one of the two stays visible.
        if(!forFrontPage) {
            titleView.visibility = View.GONE
        }else{
            bottomTextView.visibility = View.GONE
        }

        if (invert) {
            StreamAdUtils.invertStreamAd(cardView, bottomTextView, null, null, null)
        }
    }

    override fun setData(data: DfpAdStreamDisplayData, isWide: Boolean) {
        // The same PublisherAdView object can be handed to different rows, so it is first removed
        // from whatever parent it still has. Android's addView throws IllegalStateException for a
        // view that already has a parent.
        adView = data.adView

        (adView?.parent as? ViewGroup)?.removeView(adView)
        adFrame.addView(adView)
        bottomTextView.text = itemView.context.getString(R.string.advertisement)
    }

    override fun detach() {
        // Removes the ad only from this row's frame and forgets it, so a later setData starts from
        // an empty frame.
        adView?.let { adFrame.removeView(it) }
        adView = null
    }

    /**
     * Only the card foreground and the title take the stream tint; the bottom label keeps its own
     * color.
     */
    override fun setTint(tint: Int) {
        AppThemeTinter(tint, false).tintForeground(cardView)
        titleView.setTextColor(tint)
    }

    companion object {
        // Finds a child view of the required type or fails with a descriptive error
        private fun <T : View> get(itemView: View, id: Int, type: Class<T>): T {
            val view = itemView.findViewById<View>(id)
            // isInstance is false both when findViewById finds nothing and when the view has the
            // wrong class, so both cases end in the same exception, which names the id's resource
            // entry.
            if (!type.isInstance(view)) {
                throw IllegalStateException("Unable to find view with id " + itemView.resources.getResourceEntryName(id)
                        + " and type " + type.simpleName)
            }
            return type.cast(view)!!
        }

        @JvmStatic
        fun factory(invert: Boolean, forFrontPage: Boolean): ViewHolderFactory<DfpStreamDisplayAdViewHolder> {
            return object : ViewHolderFactory<DfpStreamDisplayAdViewHolder> {
                override fun getViewHolderType(): Class<DfpStreamDisplayAdViewHolder> {
                    return DfpStreamDisplayAdViewHolder::class.java
                }

                /**
                 * Inflates against the parent so its layout params apply, but with attachToRoot
                 * false, so the row comes back unattached.
                 */
                override fun createViewHolder(parent: ViewGroup): DfpStreamDisplayAdViewHolder {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.stream_display_ad_view_dfp,
                        parent, false)
                    return DfpStreamDisplayAdViewHolder(view, invert, forFrontPage)
                }
            }
        }
    }
}
