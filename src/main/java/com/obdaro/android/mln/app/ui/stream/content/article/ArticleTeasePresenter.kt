/*
 * Drives an article tease row in a stream: the presenter holds one ArticleStreamData, pushes its
 * fields into the View on attach, and forwards user actions to that View. The View is held weakly,
 * set in attachView and cleared in detach, so action calls do nothing before attach or after
 * detach. The nested Factory lets the adapter pick this presenter by condensed flag and media
 * class.
 */
package com.obdaro.android.mln.app.ui.stream.content.article

import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class ArticleTeasePresenter(private val data: ArticleStreamData) : ListPresenter<ArticleTeasePresenter.View> {

    interface View {
        fun setImage(imageData: ArticleImageData?)
        fun setDescription(description: String?, duration: Int?)
        fun setTitle(title: String?)
        fun setFooter(pubEpoch: Long?, shareable: Boolean)
        fun setStyle(style: Article.Style)
        fun share(data: Shareable.Share)
        fun navigate(clickAction: ClickAction, fallbackUrl: String?, shouldAutoPlay: Boolean)
        fun detach()
        fun setMediaType(type: MediaItem.MediaType?, imageCount: Int, duration: Int?)
        fun onLaunchAudio(uri: MlnUri)
        fun setVideoUrl(videoUrl: String?)
        fun onLaunchVideoStream(uri: MlnUri)
        fun onLaunchImageStream(uri: MlnUri)
    }

    /**
     * Weak so the presenter never keeps a recycled row alive; every use is a null-safe call.
     */
    private var viewRef: View? by WeakRef(null)


    override fun getViewType(): Class<View> = View::class.java


    fun share() {
        // Throws instead of ignoring the call when there is no share data; the footer shows
        // shareable only when it exists.
        val shareData = data.contentData.shareData ?: throw IllegalStateException("Unable to share unsharable article")
        viewRef?.share(shareData)
    }

    fun navigate(shouldAutoPlay: Boolean = false) {
        viewRef?.navigate(data.contentData.clickAction, data.contentData.shareData?.link, shouldAutoPlay)
    }

    fun launchAudio() {
        val uri = data.contentData.clickAction.contentUri
        // Launches only when the content URI has an article filter, otherwise does nothing; the
        // two methods below use the same check.
        if (uri.articleFilter != null) {
            viewRef?.onLaunchAudio(uri)
        }
    }

    fun launchVideoStream() {
        val uri = data.contentData.clickAction.contentUri
        if (uri.articleFilter != null) {
            viewRef?.onLaunchVideoStream(uri)
        }
    }

    fun launchImageStream() {
        val uri = data.contentData.clickAction.contentUri
        if (uri.articleFilter != null) {
            viewRef?.onLaunchImageStream(uri)
        }
    }

    override fun attachView(view: View) {
        viewRef = view
        view.setMediaType(data.primaryMedia?.mediaClass, data.imageCount, data.contentData.duration)
        if (data.primaryMedia?.mediaClass == MediaItem.MediaType.VIDEO) {
            view.setVideoUrl(data.videoUrl)
        }
        view.setStyle(data.style)
        view.setTitle(data.contentData.title)
        var desc = data.contentData.description
        // Caps the description at 800 characters: a 1,200-character text keeps its first 800,
        // while shorter or null text passes unchanged.
        desc = if (desc != null && desc.length >= 800) {
            desc.substring(0, 800)
        } else {
            desc
        }
        view.setDescription(desc, data.contentData.duration)
        view.setImage(data.image)
        view.setFooter(data.contentData.pubEpoch, shareable = data.contentData.shareData != null)
    }

    override fun detach() {
        viewRef?.detach()
        viewRef = null
    }


    class Factory(private val condensed: Boolean, private val mediaType: MediaItem.MediaType?) : StreamAdapter.PresenterFactory<ArticleStreamData, View, ArticleTeasePresenter> {
        override fun createPresenter(data: ArticleStreamData) = ArticleTeasePresenter(data)

        /**
         * Both the condensed flag and the media class must match; a factory with a null media type
         * takes only items without primary media.
         */
        override fun canCreate(data: ArticleStreamData): Boolean = data.condensed == condensed && data.primaryMedia?.mediaClass == mediaType
    }
}
