/*
 * Chooses the one video entry of an article that the player should open and wraps it with the
 * article's guid and thumbnail. Each entry with a non-blank URL is ranked by where the content
 * type inferred from its URL sits in PLAYABLE_TYPES. Types not listed rank -1 and are dropped, the
 * lowest rank wins, and ties go to the earlier entry. For example, entries ending .mpd, .mp4 and
 * .m3u8 rank -1, 1 and 0, so the .m3u8 entry is picked.
 */
package com.obdaro.android.mln.video

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.Util
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.MediaItem

/**
 * Picks the video of an article that the player handles best.
 */
object VideoFilter {
    /** Content types the player has sources for, best first. */
    private val PLAYABLE_TYPES = listOf(C.TYPE_HLS, C.TYPE_OTHER)

    /** An article's video entry with the id and thumbnail its players report. */
    class VideoEntry(private val entry: MediaEntry, val videoId: String?, val thumbnailUrl: String?) : MediaEntry() {
        // Every getter forwards to the wrapped entry; the wrapper only adds videoId and
        // thumbnailUrl.
        override fun getMediaClass() = entry.mediaClass
        override fun getUrl() = entry.url
        override fun getTitle() = entry.title
        override fun getDescription() = entry.description
        override fun getCredit() = entry.credit
        override fun getWidth() = entry.width
        override fun getHeight() = entry.height
        override fun getDuration() = entry.duration
    }

    /** HLS before progressive files, else the first; null when the article has no playable video. */
    @JvmStatic
    fun getMostCompatibleVideoEntry(article: Article): VideoEntry? =
            article.getMedia(MediaItem.MediaType.VIDEO)
                    .mapNotNull { it.entry?.takeUnless { entry -> entry.url.isNullOrBlank() } }
                    .map { it to PLAYABLE_TYPES.indexOf(Util.inferContentType(Uri.parse(it.url))) }
                    .filter { it.second >= 0 }
                    .minByOrNull { it.second }
                    ?.let { VideoEntry(it.first, article.guid, article.thumbnailImage) }
}
