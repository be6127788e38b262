/*
 * Binds one gallery image cell in a RecyclerView stream: the factory inflates the cell layout,
 * setData fills the image and caption views, and a click listener toggles the caption between
 * collapsed and expanded. The caption strings are cached in fields so the expander can rebind them
 * later. showTitle and contentExpanded hold per-binding state that detach resets, collapsing an
 * expanded cell by replaying the toggle before it clears the listeners. Tapping the image asks the
 * presenter to launch navigation, and navigateTo opens the image viewer, using a shared-element
 * transition keyed by the image URL when it can.
 */
package com.obdaro.android.mln.app.ui.stream.gallery

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.gallery.activities.ImageViewerActivity
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import com.ixrotor.android.mln.views.AspectImageView

class GalleryCellViewHolder(view: View) :
    PresentableViewHolder<GalleryCellPresenter.View, GalleryCellPresenter>(view),
    GalleryCellPresenter.View,
    View.OnClickListener,
    MarginItemDecoration.Augmentor {

    companion object {
        @JvmField
        val FACTORY = object : ViewHolderFactory<GalleryCellViewHolder> {
            override fun createViewHolder(parent: ViewGroup): GalleryCellViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_gallery_cell, parent, false)
                return GalleryCellViewHolder(view)
            }

            override fun getViewHolderType(): Class<GalleryCellViewHolder> {
                return GalleryCellViewHolder::class.java
            }

        }
    }

    /**
     * Each lookup fails at construction with the resource entry name when the view is missing or
     * has another type, rather than failing later while binding.
     */
    private val imageView: AspectImageView = view.findViewById<View>(R.id.image) as? AspectImageView
        ?: throw IllegalStateException("Unable to find view with id " +
                view.resources.getResourceEntryName(R.id.image) + " and type " +
                AspectImageView::class.java.simpleName)
    private val titleView: TextView = view.findViewById<View>(R.id.image_title) as? TextView
        ?: throw IllegalStateException("Unable to find view with id " +
                view.resources.getResourceEntryName(R.id.image_title) + " and type " +
                TextView::class.java.simpleName)
    private val descView: TextView = view.findViewById<View>(R.id.image_description) as? TextView
        ?: throw IllegalStateException("Unable to find view with id " +
                view.resources.getResourceEntryName(R.id.image_description) + " and type " +
                TextView::class.java.simpleName)
    private val creditView: TextView = view.findViewById<View>(R.id.image_author) as? TextView
        ?: throw IllegalStateException("Unable to find view with id " +
                view.resources.getResourceEntryName(R.id.image_author) + " and type " +
                TextView::class.java.simpleName)
    private val showButton: TextView = view.findViewById<View>(R.id.show_button) as? TextView
        ?: throw IllegalStateException("Unable to find view with id " +
                view.resources.getResourceEntryName(R.id.show_button) + " and type " +
                TextView::class.java.simpleName)

    /**
     * Set only when the description is blank; it decides whether the title stays visible while
     * collapsed and which view the expander lets grow.
     */
    private var showTitle: Boolean = false
    /**
     * Flips on every expander run, so it is true after an odd number of toggles; detach reads it
     * to restore the collapsed layout.
     */
    private var contentExpanded: Boolean = false
    /**
     * Cached so the expander can rebind the captions without the data object.
     */
    private var title: String? = null
    private var description: String? = null
    private var credit: String? = null

    override fun setData(data: GalleryImageData) {
        imageView.setOnClickListener(this)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The URL doubles as the shared-element name that navigateTo reads back through
            // ViewCompat.
            imageView.transitionName = data.url
        }

        imageView.loadImage(data.url, data.ratio)

        title = data.title
        description = data.description
        credit = data.credit

        // With no description the title takes its place with two lines; otherwise the title is
        // hidden while collapsed.
        if (description.isNullOrBlank()) {
            showTitle = true
            titleView.maxLines = 2
            titleView.visibility = View.VISIBLE
        }

        titleView.bindOrHide(title) {
            text = it
            if(!showTitle) visibility = View.GONE
        }

        descView.bindOrHide(description) {
            text = it
        }

        // Credit is bound but kept gone until the caption is expanded.
        creditView.bindOrHide(credit) {
            text = it
            visibility = View.GONE
        }

        showButton.setOnClickListener(contentExpander)
    }

    override fun detach() {
        showTitle = false
        // Replaying the click collapses an expanded cell so a recycled holder starts collapsed; it
        // must run before the listener is cleared, or the click does nothing and contentExpanded
        // stays true.
        if(contentExpanded) showButton.callOnClick()
        showButton.setOnClickListener(null)
        imageView.setOnClickListener(null)
    }

    // Toggles the caption between its collapsed and fully expanded form.
    private val contentExpander = View.OnClickListener {
        (itemView.parent as? RecyclerView)?.let {
            // Animates the layout change across the list; a cell not attached to a RecyclerView
            // changes without animation.
            TransitionManager.beginDelayedTransition(it)
        }
        // Collapsing branch, taken when the caption is currently expanded.
        if (contentExpanded) {
            if(showTitle) {
                titleView.maxLines = 2
            } else {
                // Without a visible title, the description gets the med_pad top margin back and is
                // cut to two lines.
                titleView.visibility = View.GONE
                (descView.layoutParams as ConstraintLayout.LayoutParams)
                        .let {
                            it.topMargin = Math.round(context.resources.getDimension(R.dimen.med_pad))
                            descView.layoutParams = it
                        }
                descView.maxLines = 2
            }

            creditView.visibility = View.GONE

            showButton.text = context.getString(R.string.show_more)
        } else {
            if(showTitle) {
                titleView.maxLines = Int.MAX_VALUE
            } else {
                (descView.layoutParams as ConstraintLayout.LayoutParams)
                        .let {
                            // The margin is dropped while expanded because the title rebound below
                            // sits above the description.
                            it.topMargin = 0
                            descView.layoutParams = it
                        }
                descView.maxLines = Int.MAX_VALUE
            }

            // Rebinds all three captions without the collapsed-state hiding that setData applies
            // to the title and credit.
            titleView.bindOrHide(title) {
                text = it
            }
            descView.bindOrHide(description) {
                text = it
            }
            creditView.bindOrHide(credit) {
                text = it
            }

            showButton.text = context.getString(R.string.show_less)
        }
        // Flipped last because both branches read the state from before this click.
        contentExpanded = !contentExpanded
    }

    override fun onClick(v: View) {
        presenter?.launchNavigation()
    }

    override fun onAugmentMargins(outRect: Rect) {
        // getDimension returns pixels as a float and toInt truncates, so 12.6 px becomes a 12 px
        // bottom gap under each cell.
        outRect.bottom = context.resources.getDimension(R.dimen.gallery_image_bottom).toInt()
    }

    override fun navigateTo(data: GalleryImageData) {
        with(ImageViewerActivity.newIntentWithTransition(
                itemView.context,
                data.uri,
                ImageViewerActivity.ImageData(
                        data.url,
                        data.share,
                        data.title,
                        data.description,
                        data.credit
                )
        )) {
            val context = itemView.context
            val activity = context as? Activity
            val transitionName = ViewCompat.getTransitionName(imageView)
            val options =
                    if (activity == null || transitionName == null) {
                        null

                    } else {
                        ActivityOptionsCompat
                                .makeSceneTransitionAnimation(
                                        activity,
                                        imageView,
                                        transitionName
                                )
                                .toBundle()
                    }
            // Inside with, this is the intent built by newIntentWithTransition.
            context.startActivity(this, options)
        }
    }
}
