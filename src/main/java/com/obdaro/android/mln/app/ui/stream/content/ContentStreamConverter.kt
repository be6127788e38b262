/*
 * Converts an Article into stream data for the first of its display types that an extension
 * accepts. A ContentData and an image list are built once per article and shared by every
 * candidate. The article's display types are then walked in order. Gallery types become
 * GalleryTeaseStreamData with a matching format, and article types become ArticleStreamData. Any
 * other type yields nothing. The factory takes its extension list from a StreamExtensionBuilder.
 */
package com.obdaro.android.mln.app.ui.stream.content

import com.obdaro.android.mln.app.ui.stream.content.article.ArticleStreamData
import com.obdaro.android.mln.app.ui.stream.content.image.GalleryTeaseStreamData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.DisplayType.*
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.util.Articles
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

/**
 * The extensions list is fixed at construction, and convert checks every candidate against it.
 */
class ContentStreamConverter(private val extensions: List<StreamAdapter.Extendable>) {

    companion object {
        @JvmStatic
        fun from(builder: StreamExtensionBuilder): ContentStreamConverter {
            return ContentStreamConverter(builder.createExtensions())
        }
    }

    /**
     * Returns null when no display type maps to stream data or no extension accepts any candidate.
     * The sequence is lazy, so candidates after the first accepted one are never built.
     */
    fun convert(article: Article): ContentStreamData? {
        // Empty title, summary and author, and a pubEpoch of 0, are stored as null. Duration comes
        // from the first media item of the primary media type.
        val contentData = ContentData(
            article.guid,
            article.pushInfo,
            article.audienceName,
            article.clickAction,
            article.title?.takeIf { it.isNotEmpty() },
            article.summary.takeIf { it.isNotEmpty() },
            article.getMedia(article.primaryMediaType).asSequence().firstOrNull()?.entry?.duration,
            article.author?.takeIf { it.isNotEmpty() },
            Articles.getShareData(article),
            article.pubEpoch?.takeIf { it != 0L }
        )
        // Collects every IMAGE media entry, in order, as url, width and height.
        val imageList =
            article.getMedia(MediaItem.MediaType.IMAGE).asSequence().map { it.entry }.map {
                ArticleImageData(it.url, it.width, it.height)
            }.toList()
        // First display type whose stream data some extension accepts
        return article.displayTypes.asSequence().mapNotNull {
            // Recomputed per display type; it is the first media entry whose class equals the
            // primary media type, or null if none.
            val media =
                article.media.find { it.entry.mediaClass == article.primaryMediaType }?.entry
            when (it) {
                // The six gallery cases differ only in display format.
                IMAGE_GALLERY_1UP -> GalleryTeaseStreamData(
                    contentData,
                    imageList,
                    GalleryTeaseStreamData.DisplayFormat.SINGLE
                )


                IMAGE_GALLERY_2UP -> GalleryTeaseStreamData(
                    contentData,
                    imageList,
                    GalleryTeaseStreamData.DisplayFormat.DOUBLE
                )


                IMAGE_GALLERY_3UP -> GalleryTeaseStreamData(
                    contentData,
                    imageList,
                    GalleryTeaseStreamData.DisplayFormat.TRIPLE
                )


                IMAGE_GALLERY_4UP -> GalleryTeaseStreamData(
                    contentData,
                    imageList,
                    GalleryTeaseStreamData.DisplayFormat.QUAD
                )


                IMAGE_GALLERY_5UP -> GalleryTeaseStreamData(
                    contentData,
                    imageList,
                    GalleryTeaseStreamData.DisplayFormat.QUINT
                )


                IMAGE_GALLERY_SCROLLER -> GalleryTeaseStreamData(
                    contentData,
                    imageList,
                    GalleryTeaseStreamData.DisplayFormat.SCROLLER
                )


                // For an article with three images, this passes the first image and a count of 3;
                // media url is null without primary media.
                ARTICLE -> ArticleStreamData(
                    contentData,
                    imageList.firstOrNull(),
                    false,
                    media,
                    article.style,
                    imageList.size,
                    media?.url
                )
                // Same as ARTICLE except the third argument is true.
                ARTICLE_CONDENSED -> ArticleStreamData(
                    contentData,
                    imageList.firstOrNull(),
                    true,
                    media,
                    article.style,
                    imageList.size,
                    media?.url
                )

                else -> null


            }
        }.find { extensions.any { extension -> extension.shouldExtend(it) } }
    }
}
