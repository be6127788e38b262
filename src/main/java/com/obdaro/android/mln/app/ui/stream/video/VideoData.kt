/*
 * Turns an Article and its Subcategory into one fixed, serializable record for a video stream row.
 * newInstance takes the first image as the still picture and asks VideoFilter for a video entry.
 * It then copies the article's title, summary, publish epoch and share data. The record itself is
 * the stream item: guid is its id, and the stored share is what it hands out as share data.
 */
package com.obdaro.android.mln.app.ui.stream.video

import com.obdaro.android.mln.video.VideoFilter
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.util.Articles
import com.ixrotor.android.mln.streams.adapter.StreamData

import java.io.Serializable

data class VideoData(
        val guid: String,
        val subCat: Subcategory,
        val articleTitle: String?,
        val content: String?,
        val pubTime: Long?,
        val share: Shareable.Share?,
        val stillUrl: String?,
        val thumbnail: String?,
        val videoUrl: String?,
        val videoTitle: String?,
        val videoId: String?,
        val videoDuration: Int?,
        val videoExtension: String?
) : StreamData, Shareable, Serializable {

    override fun getShareData(): Shareable.Share? {
        return share
    }

    override fun getId(): String {
        return guid
    }

    companion object {
        fun newInstance(article: Article, subCat: Subcategory): VideoData {
            // Only the first IMAGE media item counts; with none, stillUrl is null.
            val imageEntry = article.getMedia(MediaItem.MediaType.IMAGE).firstOrNull()?.entry
            val stillUrl = imageEntry?.url

            // If no entry comes back, every video field below stays null, and thumbnail falls back
            // to stillUrl.
            val videoEntry = VideoFilter.getMostCompatibleVideoEntry(article)
            // Fall back to the article image when the video has no thumbnail
            val thumbnail = videoEntry?.thumbnailUrl ?: stillUrl

            return VideoData(
                    guid = article.guid,
                    subCat = subCat,
                    articleTitle = article.title,
                    content = article.summary,
                    pubTime = article.pubEpoch,
                    share = Articles.getShareData(article),
                    stillUrl = stillUrl,
                    thumbnail = thumbnail,
                    videoUrl = videoEntry?.url,
                    videoTitle = videoEntry?.title,
                    videoId = videoEntry?.videoId,
                    videoDuration = videoEntry?.duration,
                    videoExtension = null
            )
        }
    }
}
