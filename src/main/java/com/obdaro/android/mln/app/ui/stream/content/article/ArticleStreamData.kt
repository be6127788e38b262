/*
 * Bundles an article's content data with its image, media and display options, so a stream can
 * choose a presenter for it and tell its items apart by id.
 */
package com.obdaro.android.mln.app.ui.stream.content.article

import com.obdaro.android.mln.app.ui.stream.content.ContentData
import com.obdaro.android.mln.app.ui.stream.content.ContentStreamData
import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.MediaEntry

data class ArticleStreamData(
        override val contentData: ContentData,
        val image: ArticleImageData?,
        val condensed: Boolean,
        val primaryMedia: MediaEntry?,
        val style: Article.Style,
        val imageCount: Int = 0,
        val videoUrl: String? = null
) : ContentStreamData{
    /**
     * Joins guid, condensed flag and media class as text, so condensed and full forms of one
     * article get distinct ids; missing media adds "null".
     */
    override fun getId(): String =
        contentData.guid + condensed + primaryMedia?.mediaClass
}
