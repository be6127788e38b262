/*
 * Holds one gallery tease stream item: its content data, the images to show and a display format.
 * Each format names the layout resource for that arrangement.
 */
package com.obdaro.android.mln.app.ui.stream.content.image

import androidx.annotation.LayoutRes
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.content.ContentData
import com.obdaro.android.mln.app.ui.stream.content.ContentStreamData
import com.obdaro.android.mln.categoryviewer.ArticleImageData

data class GalleryTeaseStreamData(
        override val contentData: ContentData,
        val images: List<ArticleImageData>,
        val displayFormat: DisplayFormat
): ContentStreamData {

    /**
     * Appends the format's name to the guid, so the same content in two formats gets distinct ids.
     * For example, guid "a1" with SCROLLER gives "a1SCROLLER".
     */
    override fun getId() = contentData.guid + displayFormat

    /**
     * Each constant carries the layout resource to inflate for that format.
     */
    enum class DisplayFormat(@LayoutRes val layout: Int) {
        SINGLE(R.layout.view_gallery_tease_1up),
        DOUBLE(R.layout.view_gallery_tease_2up),
        TRIPLE(R.layout.view_gallery_tease_3up),
        QUAD(R.layout.view_gallery_tease_4up),
        QUINT(R.layout.view_gallery_tease_5up),
        SCROLLER(R.layout.view_gallery_tease_scroll)
    }

}
