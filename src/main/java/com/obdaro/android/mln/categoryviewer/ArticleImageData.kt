/*
 * Wraps a media entry's URL and pixel size, and derives the height-to-width ratio used for sizing.
 */
package com.obdaro.android.mln.categoryviewer

import com.obdaro.mlndata.content.impl.MediaEntry

data class ArticleImageData(val url: String, val width: Int, val height: Int) {

    companion object {
        fun newInstance(entry: MediaEntry): ArticleImageData =
                ArticleImageData(entry.url, entry.width, entry.height)
    }

    /**
     * Null unless both sides are positive; a 200x100 image gives 100 / 200 = 0.5.
     */
    val ratio: Float?
        get() = if (width > 0 && height > 0) height.toFloat() / width else null
}
