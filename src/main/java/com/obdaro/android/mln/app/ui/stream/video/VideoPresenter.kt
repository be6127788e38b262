/*
 * Binds one VideoData to a VideoView that is held only weakly. attachView pushes the data into the
 * view, setVastTag may later send the video again with an ad tag, recordVideoView reports the view
 * once, and detach stops and lets go of the view. The VAST uri is set at most once and the
 * recorded flag never resets, so both outlast a detach and carry over to any later attach. Factory
 * builds a presenter for any VideoData.
 */
package com.obdaro.android.mln.app.ui.stream.video

import android.net.Uri

import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.Shareable
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class VideoPresenter(private val data: VideoData) : ListPresenter<VideoPresenter.VideoView> {
    /**
     * Held through WeakRef, so it can read back null once the view is gone; each use checks for
     * null.
     */
    private var viewRef : VideoView? by WeakRef(null)
    private var recorded : Boolean = false
    var position : Long = 0

    private var vastUri : Uri? = null

    val content : String?
        get() = data.content

    val shareData : Shareable.Share?
        get() = data.shareData

    fun setVastTag(vastUri : Uri) {
        // Only the first tag is kept and later calls do nothing. With no view attached, the uri is
        // just stored, and the next attachView passes it on.
        if (this.vastUri == null) {
            this.vastUri = vastUri
            viewRef?.setVideo(data.videoUrl, data.videoTitle, data.videoId, vastUri)
        }
    }

    override fun attachView(view: VideoPresenter.VideoView) {
        this.viewRef = view

        view.setVideo(data.videoUrl, data.videoTitle, data.videoId, vastUri)
        view.setArtwork(data.stillUrl)
        // Topic name and content are always set to null here, not filled from the data.
        view.setTopicName(null)
        view.setTitle(data.articleTitle)
        view.setContent(null)
        view.setPubDate(data.pubTime)
        view.setShare(data.share)
    }


    fun recordVideoView() {
        val view = viewRef
        val videoUrl = data.videoUrl
        // Records at most once per presenter. An early return here leaves recorded false, so a
        // later call can still record.
        if (recorded || view == null || videoUrl == null) return

        recorded = true

        val cat = data.subCat.parent
        val subcat = data.subCat
        // With no article title, the video URL is used as the title.
        val title = data.articleTitle?: videoUrl

        view.onRecordVideoView(cat, subcat, title, videoUrl)
    }

    override fun detach() {
        viewRef?.stop()
        viewRef?.detach()
        // vastUri and recorded are not reset, so a later attach reuses the tag and will not record
        // again.
        viewRef = null
    }

    override fun getViewType(): Class<VideoView> {
        return VideoView::class.java
    }

    interface VideoView {
        fun getShareData() : Shareable.Share?
        fun setVideo(videoUrl : String?, videoTitle: String?, videoId : String?, vastTag : Uri?)
        fun setArtwork(imageUrl : String?)
        fun setTopicName(topicName : String?)
        fun setTitle(title: String?)
        fun setContent(content : String?)
        fun setPubDate(pubDate : Long?)
        fun setShare(share : Shareable.Share?)
        fun onShare(share : Shareable.Share)
        fun detach()
        fun stop()
        fun onRecordVideoView(cat : Category, subcat : Subcategory, title : String, videoUrl : String)
    }

    class Factory : StreamAdapter.PresenterFactory<VideoData, VideoView, VideoPresenter> {
        override fun createPresenter(data: VideoData): VideoPresenter {
            return VideoPresenter(data)
        }

        override fun canCreate(data: VideoData): Boolean {
            return true
        }
    }
}
