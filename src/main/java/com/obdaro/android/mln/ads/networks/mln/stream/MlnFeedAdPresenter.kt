/*
 * A feed ad presenter for a stream list. It mirrors the box presenter but pushes image, title and
 * body text to the view on attach. It holds the view through the WeakRef delegate, and detach
 * clears it. Clicks reach the view's openAd only while a view is bound.
 */
package com.obdaro.android.mln.ads.networks.mln.stream

import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class MlnFeedAdPresenter(private val data: MlnStreamData.Feed) : ListPresenter<MlnFeedAdPresenter.View> {
    private var viewRef by WeakRef<View>(null)

    fun launchAd() {
        viewRef?.openAd(data.ad)
    }

    fun sendImpression() = data.ad.onImpression()

    override fun attachView(view: View) {
        viewRef = view
        // imageUrl may be null, so the view must handle a feed ad without an image; title and
        // content are never null.
        view.setContent(data.imageUrl, data.title, data.content)
    }

    override fun detach() {
        viewRef = null
    }

    override fun getViewType(): Class<View> =
        View::class.java

    interface View {

        fun setContent(imageUrl: String?, title: String, content: String)

        fun openAd(feedAd: MlnAd.Feed)
    }


    /**
     * canCreate returns true, so every MlnStreamData.Feed item gets a presenter.
     */
    object FACTORY : StreamAdapter.PresenterFactory<MlnStreamData.Feed, View, MlnFeedAdPresenter> {
        override fun canCreate(data: MlnStreamData.Feed) = true
        override fun createPresenter(data: MlnStreamData.Feed) = MlnFeedAdPresenter(data)
    }
}
