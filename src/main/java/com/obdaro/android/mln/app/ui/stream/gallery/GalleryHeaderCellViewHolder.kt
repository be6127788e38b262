/*
 * RecyclerView view holder that renders a gallery header cell: title, publisher with elapsed time,
 * photo count, and a themed "next" label shown only on first display. A FACTORY inflates the
 * layout, and the presenter drives the View callbacks. It also supplies custom margins to
 * MarginItemDecoration and asks DividerDecoration for a top divider.
 */
package com.obdaro.android.mln.app.ui.stream.gallery

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.application.MobileLocalNews
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.bindOrThrow
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.util.MarginItemDecoration

class GalleryHeaderCellViewHolder(
        itemView: View
) : PresentableViewHolder<GalleryHeaderCellPresenter.View, GalleryHeaderCellPresenter>(itemView),
        GalleryHeaderCellPresenter.View, MarginItemDecoration.Augmentor, DividerDecoration.Dividable {
    companion object {
        @JvmField
        val FACTORY: ViewHolderFactory<GalleryHeaderCellViewHolder> = object : ViewHolderFactory<GalleryHeaderCellViewHolder> {
            override fun createViewHolder(parent: ViewGroup): GalleryHeaderCellViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.view_gallery_header_cell, parent, false)
                return GalleryHeaderCellViewHolder(view)
            }

            override fun getViewHolderType(): Class<GalleryHeaderCellViewHolder> {
                return GalleryHeaderCellViewHolder::class.java
            }
        }
    }

    /**
     * Resource dimensions are read as pixel floats once per holder and truncated to whole pixels
     * when applied as margins, so 12.7 becomes 12.
     */
    private val horizontalMargin: Float = context.resources
            .getDimension(R.dimen.gallery_header_hori_spacing)

    private val verticalMargin: Float = context.resources
            .getDimension(R.dimen.gallery_header_vert_spacing)

    private val next : TextView
    private val titleView: TextView
    private val publisherView: TextView
    private val itemCountView: TextView

    /**
     * All four views must exist in the layout; bindOrThrow is used for each, and the next label
     * gets the app theme tint color once here.
     */
    init {
        next = itemView.bindOrThrow(R.id.next) {
            setTextColor(MobileLocalNews.getAppThemeTinter().color)
        }
        titleView = itemView.bindOrThrow(R.id.gallery_title)

        publisherView = itemView.bindOrThrow(R.id.publisher)

        itemCountView = itemView.bindOrThrow(R.id.item_count)
    }

    override fun setTitle(title: String?) {
        titleView.bindOrHide(title) {
            text = it
        }
    }

    override fun setPublisher(publisher: String?, pubTime: Long?) {
        val context = publisherView.context
        val resources = context.resources
        val elapsedTime: String? = pubTime?.let { DateUtils.formatElapsedTime(resources, it) }
        // With publisher "Daily" and an elapsed string "5m", this gives "Daily 5m"; without a
        // publisher, only the elapsed string is shown.
        publisherView.text = if (publisher != null) "$publisher $elapsedTime" else elapsedTime
    }

    override fun setItemCount(count: Int?) {
        // A null count leaves the previous text untouched, which on a recycled holder can be an
        // older cell's count.
        count?.let {
            // The count picks the plural form and is also passed as the format argument, as a
            // string.
            itemCountView.text = context.resources.getQuantityString(R.plurals.gallery_header_photo, it, (it.toString()))

        }
    }

    override fun viewed(data: GalleryHeaderCellData) {
        // showNext is cleared right after being read, so the next label appears on the first bind
        // only and is hidden on every later rebind of the same data.
        next.visibility = if (data.showNext) View.VISIBLE else View.GONE
        data.showNext = false
    }

    /**
     * Top is left unchanged; only left, right and bottom get the header spacing.
     */
    override fun onAugmentMargins(outRect: Rect) {
        outRect.left = horizontalMargin.toInt()
        outRect.right = horizontalMargin.toInt()
        outRect.bottom = verticalMargin.toInt()

    }

    /**
     * Asks for a divider on the top edge with no offset.
     */
    override fun isDividable(): Boolean = true
    override fun getDirection(): DividerDecoration.Dividable.Direction = DividerDecoration.Dividable.Direction.TOP

    override fun getOffset(): Int = 0

}
