/*
 * Keeps a playlist of videos taken from articles and drives a weakly held View to load, unload,
 * share and lock playback for the current entry. attach hands over the view and loads the current
 * video. detach unloads it and clears the view and loaded state. setContent rebuilds the playlist
 * from a new article set and keeps the video already showing. hasShownAd decides whether each load
 * asks the view for ads.
 */
package com.obdaro.android.mln.video

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.util.Articles
import com.ixrotor.android.mln.content.filterWithMediaTypes
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import java.io.Serializable
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Holds list of playable videos and tracks where we are in the playlist.
 * Order of steps when considering article set notifications:
 *  1) filter out those without video
 *  2) find the start video by the start filter, or use the zero index if no filter is given
 *  3) if the current video is in the new set select it, else add it back in at the start index
 *  4) if no start was found, end the view
 */
class FullscreenVideoViewerPresenter(
    hasShownAd: Boolean,
    initialVideo: Video?) {
    var hasShownAd: Boolean = hasShownAd
        private set

    /**
     * Forwards to the view only when the value really changes, so setting the same value again
     * does nothing.
     */
    var isPlaying by object : ObservableProperty<Boolean>(false) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (oldValue != newValue) {
                viewRef?.enablePlayingLocks(newValue)
            }
        }
    }
    private var viewRef by WeakRef<View>()
    private var loadedVideo: Video? = null
    /**
     * With an initial video the playlist has one entry and playIndex is 0; without one playIndex
     * is -1, so currentVideo is null until setContent succeeds.
     */
    private var playlist: List<Video> = initialVideo?.let(::listOf) ?: emptyList()
    private var playIndex = playlist.size - 1
    val currentVideo: Video?
        get() = playlist.getOrNull(playIndex)

    fun attach(view: View) {
        this.viewRef = view
        loadCurrentVideo()
    }

    fun detach() {
        viewRef?.unloadVideo()
        viewRef?.enablePlayingLocks(false)
        viewRef = null
        isPlaying = false
        loadedVideo = null
    }

    /**
     * Example: articles with videos A, B and C, a filter matching B, and a previous video D that
     * is not in the set give the playlist A, D, B, C with the index at 1, on D.
     */
    fun setContent(content: List<Article>, startArticleFilter: ((Article) -> Boolean)?) {
        var newStartIndex: Int? = null
        val previousCurrentVideo = currentVideo
        val newPlaylist = content.asSequence()
            .filterWithMediaTypes(MediaItem.MediaType.VIDEO)
            .mapNotNull(::parseVideo)
            .toMutableList()
        // A filter that matches no article leaves the start null, and a matched article without a
        // video gives -1 from indexOfFirst; both end the view unless a previous video exists.
        if (startArticleFilter != null) {
            val startArticle = content.firstOrNull(startArticleFilter)
            if (startArticle != null) {
                newStartIndex = newPlaylist.indexOfFirst { it.guid == startArticle.guid }
            }
        } else {
            newStartIndex = 0
        }
        if (previousCurrentVideo != null) {
            // The match uses data class equality, so every field of the previous video must be
            // equal, not just its guid.
            val indexOfPrevious = newPlaylist.indexOf(previousCurrentVideo)
            if (indexOfPrevious >= 0) {
                newStartIndex = indexOfPrevious
            } else {
                // Clamps both a null start and a -1 to 0, so the previous video is reinserted at a
                // valid position.
                newStartIndex = maxOf(0, newStartIndex ?: 0)
                newPlaylist.add(newStartIndex, previousCurrentVideo)
            }
        }
        val startIndex = newStartIndex ?: -1
        if (startIndex < 0) {
            // Keeps the old playlist and index unchanged.
            viewRef?.endView()
        } else {
            playlist = newPlaylist
            playIndex = startIndex
            // Does nothing if the chosen entry is the video already loaded, so playback is not
            // restarted.
            loadCurrentVideo()
        }
    }

    fun updateHasShownAd(hasShownAd: Boolean) {
        this.hasShownAd = hasShownAd
    }

    /**
     * Clearing loadedVideo lets a later loadCurrentVideo load the same video again.
     */
    fun endVideo() {
        if (loadedVideo == null) {
            return
        }
        loadedVideo = null
        viewRef?.unloadVideo()
    }

    fun shareVideo() {
        val video = currentVideo ?: return
        val shareable = video.shareable ?: return
        viewRef?.share(shareable)
    }

    private fun parseVideo(article: Article): Video? {
        val video = VideoFilter.getMostCompatibleVideoEntry(article)
        return video?.let {
            Video(
                url = video.url,
                guid = article.guid,
                articleTitle = article.title,
                videoTitle = video.title,
                videoId = video.videoId,
                shareable = Articles.getShareData(article)
            )
        }
    }

    private fun loadCurrentVideo() {
        val video = currentVideo
        val view = viewRef
        // Returns early when the same video is already loaded, so repeated attach or setContent
        // calls do not reload it.
        if (video == null || loadedVideo == video || view == null) {
            return
        }
        // Locks are turned on only when going from no loaded video to one, not when switching
        // between videos.
        if (loadedVideo == null) {
            view.enablePlayingLocks(true)
        }
        loadedVideo = video
        // Ads are requested only until hasShownAd becomes true.
        view.loadVideo(video, !hasShownAd)
    }

    data class Video(
            val url: String,
            val guid: String,
            val articleTitle: String?,
            val videoTitle: String?,
            val videoId: String?,
            val shareable: Shareable.Share?
    ) : Serializable

    interface View {
        fun endView()
        fun share(shareData: Shareable.Share)
        fun loadVideo(video: Video, withAds: Boolean)
        fun unloadVideo()
        fun enablePlayingLocks(enable: Boolean)
    }
}
