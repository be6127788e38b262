/*
 * Drives a gallery tease item from a GalleryTeaseStreamData. attachView stores the view and pushes
 * title, description, images and footer to it in one pass. openImage, navigate and share turn user
 * actions into view calls through the stored reference. Once detach clears that reference, these
 * calls do nothing. Factory creates a presenter only for data whose display format matches its
 * own.
 */
package com.obdaro.android.mln.app.ui.stream.content.image

import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MediaFilter
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnWrappedUri
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class GalleryTeasePresenter(private val data: GalleryTeaseStreamData): ListPresenter<GalleryTeasePresenter.View> {

    interface View {
        fun navigate(screenType: ClickAction.ScreenType, contentUri: MlnUri, fallbackUrl: String?)
        fun share(data: Shareable.Share)
        fun setDescription(description: String?)
        fun setFooter(imageCount: Int, pubDate: Long?, shareable: Boolean)
        fun setImages(images: List<ArticleImageData>)
        fun setTitle(title: String?)
    }

    /**
     * Starts null, so actions arriving before attachView are ignored by the safe calls below.
     */
    private var viewRef: View? by WeakRef(null)

    /**
     * index must be valid for data.images, or an IndexOutOfBoundsException is thrown. The content
     * URI is wrapped with a filter on that image's URL, and the share link, if any, is passed as
     * the fallback.
     */
    fun openImage(index: Int) {
        val uri = MlnWrappedUri.Builder(data.contentData.clickAction.contentUri)
            .withMedia(MediaFilter.UrlFilter(data.images[index].url))
            .build()
        viewRef?.navigate(data.contentData.clickAction.screenType, uri, data.contentData.shareData?.link)
    }

    fun navigate() {
        val clickAction = data.contentData.clickAction
        viewRef?.navigate(clickAction.screenType, clickAction.contentUri, data.contentData.shareData?.link)
    }

    fun share() {
        // Throws when the content has no share data. attachView passes the same null check to
        // setFooter as the shareable flag.
        val shareData = data.contentData.shareData ?: throw IllegalStateException("Unable to share unsharable Image Tease")
        viewRef?.share(shareData)
    }

    override fun getViewType(): Class<View> {
        return GalleryTeasePresenter.View::class.java
    }

    override fun attachView(view: View) {
        this.viewRef = view
        view.setTitle(data.contentData.title)
        view.setDescription(data.contentData.description)
        view.setImages(data.images)
        // shareable is true only when shareData is non-null, matching the condition share()
        // requires.
        view.setFooter(data.images.size, data.contentData.pubEpoch, data.contentData.shareData != null)
    }

    override fun detach() {
        this.viewRef = null
    }

    class Factory(private val format: GalleryTeaseStreamData.DisplayFormat): StreamAdapter.PresenterFactory<GalleryTeaseStreamData, View, GalleryTeasePresenter> {
        /**
         * Matches by equality with the format given to this factory, so data in any other format
         * is refused.
         */
        override fun canCreate(data: GalleryTeaseStreamData): Boolean {
            return data.displayFormat == format
        }

        override fun createPresenter(data: GalleryTeaseStreamData): GalleryTeasePresenter {
            return GalleryTeasePresenter(data)
        }
    }

}
