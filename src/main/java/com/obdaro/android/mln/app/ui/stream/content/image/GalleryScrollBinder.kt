/*
 * Feeds a RecyclerView from a private list of gallery images. setImages replaces that list and
 * triggers a full rebind. Each ImageHolder sets its image view's height from the screen width,
 * then loads the item's URL and ratio when bound. Taps report the holder's current adapter
 * position to the ClickListener, which the adapter and each holder read through the WeakRef
 * delegate.
 */
package com.obdaro.android.mln.app.ui.stream.content.image

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.views.AspectImageView

internal class GalleryScrollBinder(listener: ClickListener): RecyclerView.Adapter<GalleryScrollBinder.ImageHolder>() {

    /**
     * Read through WeakRef, so it can be null. Each holder gets the value read at the moment it is
     * created.
     */
    private val listener: ClickListener? by WeakRef(listener)
    private val imageList = mutableListOf<ArticleImageData>()

    fun setImages(images: List<ArticleImageData>) {
        imageList.clear()
        imageList.addAll(images)
        // Notifies a full data change, so every visible holder rebinds even when only some images
        // differ.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_gallery_tease_scroll_img, parent, false)
        return ImageHolder(view, listener)
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        holder.bind(imageList[position])
    }

    override fun getItemCount(): Int = imageList.size

    class ImageHolder(itemView: View, listener: ClickListener?): RecyclerView.ViewHolder(itemView) {

        private val listenerRef: ClickListener? by WeakRef(listener)
        private val imageView: AspectImageView

        init {
            // The safe cast gives null when the id is missing or the view has another type, and
            // checkNotNull then throws IllegalStateException naming the id.
            val view = itemView.findViewById<View>(R.id.image1) as? AspectImageView
            checkNotNull(view) {
                "Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.image1)} and type ${AspectImageView::class.java.simpleName}"
            }

            // Height is three quarters of the screen width scaled by 16:9. For example, a 1080 px
            // wide screen gives 1080 × 0.75 × 0.5625 = 455.6, truncated to 455 px.
            val imageHeightPx = (context.resources.displayMetrics.widthPixels * .75 * HEIGHT_RATIO).toInt()
            // New params are made only when the view has none. Either way the height is
            // overwritten on the next line.
            val params = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeightPx)
            params.height = imageHeightPx
            view.layoutParams = params
            view.setOnClickListener {
                // adapterPosition is read at tap time, so it is RecyclerView.NO_POSITION if the
                // holder is no longer bound to an item.
                listenerRef?.onClick(adapterPosition)
            }
            this.imageView = view
        }

        fun bind(data: ArticleImageData) {
            imageView.loadImage(data.url, data.ratio)
        }

        companion object {
            const val HEIGHT_RATIO = .5625 // 16:9 image
        }
    }

    interface ClickListener {
        fun onClick(position: Int)
    }
}
