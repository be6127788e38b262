/*
 * Holds the values a gallery header cell shows, built from an article, and exposes them to the
 * stream adapter by guid and to sharing. The showNext flag is mutable so the view holder can clear
 * it after first display.
 */
package com.obdaro.android.mln.app.ui.stream.gallery

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.util.Articles
import com.ixrotor.android.mln.streams.adapter.StreamData

data class GalleryHeaderCellData(
    val guid : String,
    val galleryTitle : String?,
    val share : Shareable.Share?,
    val publisher : String?,
    val epochPub : Long?,
    val itemCount : Int,
    var showNext : Boolean
) : StreamData, Shareable {

    override fun getId(): String = guid

    override fun getShareData(): Shareable.Share? = share

    companion object {
        fun newInstance(
                article: Article,
                imageCount: Int,
                showNext: Boolean
        ): GalleryHeaderCellData {
            return GalleryHeaderCellData(
                article.guid,
                article.title,
                Articles.getShareData(article),
                article.author,
                article.pubEpoch ?: 0L,
                imageCount,
                showNext
            )
        }
    }
}
