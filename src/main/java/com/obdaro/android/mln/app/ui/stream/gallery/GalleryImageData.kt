/*
 * Represents one gallery image for the stream adapter, built from a media entry plus a link and
 * share data. It is Serializable, and its aspect ratio is computed lazily from optional
 * dimensions.
 */
package com.obdaro.android.mln.app.ui.stream.gallery

import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.streams.adapter.StreamData
import java.io.Serializable

data class GalleryImageData(
        val url: String,
        val title: String?,
        val description: String?,
        val credit: String?,
        val uri: MlnUri,
        val share: Shareable.Share?,
        val width: Int?,
        val height: Int?
) : StreamData, Shareable, Serializable {
    /**
     * Ratio is height over width, so width 400 and height 300 gives 0.75. A missing or
     * non-positive dimension yields null. It is computed once on first access.
     */
    val ratio: Float? by lazy {
        val w = width ?: -1
        val h = height ?: -1
        when {
            w > 0 && h > 0 -> h.toFloat() / w.toFloat()
            else -> null
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(entry: MediaEntry, uri: MlnUri, share: Shareable.Share?): GalleryImageData {
            return GalleryImageData(
                    url = entry.url,
                    title = entry.title,
                    description = entry.description,
                    credit = entry.credit,
                    uri = uri,
                    share = share,
                    width = entry.width,
                    height = entry.height
            )
        }
    }

    override fun getShareData(): Shareable.Share? = share

    /**
     * The image url serves as the item id, so two images with the same url share an id.
     */
    override fun getId(): String = url
}
