package com.obdaro.android.mln.video

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Builds the video players and their media sources (with an optional VAST pre-roll) on ExoPlayer.
 */
object ExoUtils {
    private val client by lazy { OkHttpClient() }

    data class PlayerBits(val player: SimpleExoPlayer, val trackSelector: DefaultTrackSelector)

    @JvmStatic
    fun buildPlayerBits(context: Context, bandwidthMeter: DefaultBandwidthMeter): PlayerBits {
        val trackSelector = DefaultTrackSelector(context)
        val player = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()
        return PlayerBits(player, trackSelector)
    }

    /** Videos start on their own only on an unmetered connection. */
    @JvmStatic
    fun getAutoPlay(context: Context): Boolean =
            !(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).isActiveNetworkMetered

    /**
     * The ExoPlayer content type (C.TYPE_HLS or C.TYPE_OTHER, …) of a video url: from its file
     * extension, else from the Content-Type the server answers a HEAD request with.
     */
    @JvmStatic
    fun resolveMediaType(url: String): Single<Int> = Single.fromCallable {
        val uri = Uri.parse(url)
        val type = Util.inferContentType(uri)
        if (type != C.TYPE_OTHER || uri.lastPathSegment?.contains('.') == true) type
        else client.newCall(Request.Builder().url(url).head().build()).execute().use { response ->
            if (response.header("Content-Type")?.contains("mpegurl", true) == true) C.TYPE_HLS else C.TYPE_OTHER
        }
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /** What a pre-roll needs: the VAST tag, the views the ad shows in and who hears of it. */
    class AdBuilder(val vastUri: Uri,
                    val adViewProvider: AdViewProvider,
                    val adEventListener: AdEvent.AdEventListener?,
                    val sourceListener: MediaSourceEventListener?)

    /** A content source, wrapped with its pre-roll when one was asked for. */
    class MediaSourceObject(val contentSource: MediaSource,
                            private val adsLoader: ImaAdsLoader? = null,
                            adsSource: AdsMediaSource? = null) {
        val mediaSource: MediaSource = adsSource ?: contentSource

        fun hasAdSource() = adsLoader != null

        /** The ads loader follows the player that plays mediaSource; set before preparing it. */
        fun setPlayer(player: Player?) {
            adsLoader?.setPlayer(player)
        }

        fun release() {
            adsLoader?.setPlayer(null)
            adsLoader?.release()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun getMediaSourceObject(context: Context,
                             url: String,
                             type: Int,
                             bandwidthMeter: DefaultBandwidthMeter? = null,
                             adBuilder: AdBuilder? = null): MediaSourceObject {
        val http = DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, context.packageName))
        val dataSourceFactory = DefaultDataSourceFactory(context, bandwidthMeter, http)
        val item = MediaItem.fromUri(url)
        val content = if (type == C.TYPE_HLS) HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item)
        else ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item)
        adBuilder ?: return MediaSourceObject(content)

        val adsLoader = ImaAdsLoader.Builder(context).setAdEventListener(adBuilder.adEventListener).build()
        val adsSource = AdsMediaSource(content, DataSpec(adBuilder.vastUri), adBuilder.vastUri,
                DefaultMediaSourceFactory(dataSourceFactory), adsLoader, adBuilder.adViewProvider)
        adBuilder.sourceListener?.let { adsSource.addEventListener(Handler(Looper.getMainLooper()), it) }
        return MediaSourceObject(content, adsLoader, adsSource)
    }

    /** The index of the player's text renderer that has tracks, or -1. */
    @JvmStatic
    fun findClosedCaptionsIndex(player: SimpleExoPlayer, trackSelector: DefaultTrackSelector): Int {
        val info = trackSelector.currentMappedTrackInfo ?: return -1
        return (0 until info.rendererCount).firstOrNull {
            player.getRendererType(it) == C.TRACK_TYPE_TEXT && info.getTrackGroups(it).length > 0
        } ?: -1
    }

    /** Turns the text renderer at rendererIndex on (its first track) or off; false when it has no tracks. */
    @JvmStatic
    fun enableTextTrack(trackSelector: DefaultTrackSelector, rendererIndex: Int, enable: Boolean): Boolean {
        val info = trackSelector.currentMappedTrackInfo ?: return false
        if (rendererIndex !in 0 until info.rendererCount) return false
        val groups = info.getTrackGroups(rendererIndex).takeIf { it.length > 0 } ?: return false
        val parameters = trackSelector.buildUponParameters().setRendererDisabled(rendererIndex, !enable)
        if (enable) parameters.setSelectionOverride(rendererIndex, groups, DefaultTrackSelector.SelectionOverride(0, 0))
        else parameters.clearSelectionOverrides(rendererIndex)
        trackSelector.setParameters(parameters)
        return true
    }

    /**
     * The ad overlay of a player layout, which the ads loader draws into. It sits at index in
     * parent, over the view anchorId, and can move to another player layout (fullscreen) and back
     * to homeParent at its first place.
     */
    class AdViewBits(private val overlay: FrameLayout,
                     private val overlayId: Int,
                     private var parent: ConstraintLayout,
                     anchorId: Int,
                     index: Int,
                     private val homeParent: ConstraintLayout) : AdViewProvider {
        private val homeAnchorId = anchorId
        private val homeIndex = index

        override fun getAdViewGroup(): ViewGroup = overlay

        fun clearOverlay() = overlay.removeAllViews()

        fun setOverlayVisibility(visibility: Int) {
            overlay.visibility = visibility
        }

        fun setNewParent(anchorId: Int, newParent: ConstraintLayout, index: Int) {
            if (newParent != parent) {
                parent.removeView(overlay)
                newParent.addView(overlay, index.coerceIn(0, newParent.childCount))
                parent = newParent
            }
            ConstraintSet().apply {
                clone(newParent)
                constrainWidth(overlayId, ConstraintSet.MATCH_CONSTRAINT)
                constrainHeight(overlayId, ConstraintSet.MATCH_CONSTRAINT)
                listOf(ConstraintSet.START, ConstraintSet.END, ConstraintSet.TOP, ConstraintSet.BOTTOM)
                        .forEach { side -> connect(overlayId, side, anchorId, side) }
                applyTo(newParent)
            }
        }

        fun returnToHomeParent() = setNewParent(homeAnchorId, homeParent, homeIndex)
    }
}
