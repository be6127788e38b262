package com.obdaro.android.mln.ads.networks.mln.stream

import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class MlnBoxAdPresenter(private val data: MlnStreamData.Box) : ListPresenter<MlnBoxAdPresenter.View> {
    /**
     * Starts null and is cleared again by detach, so launchAd does nothing when no view is bound.
     */
    private var viewRef by WeakRef<View>(null)

    fun sendImpression() = data.ad.onImpression()

    override fun attachView(view: View) {
        viewRef = view
        // Only the image is pushed, because the box view has no text content to set.
        view.setImage(data.imageUrl)
    }

    fun launchAd() {
        viewRef?.openAd(data.ad)
    }

    override fun detach() {
        viewRef = null
    }

    override fun getViewType(): Class<View> =
        View::class.java

    interface View {
        fun setImage(imageUrl: String)

        fun openAd(boxAd: MlnAd.Box)
    }

    /**
     * canCreate returns true, so this factory accepts every MlnStreamData.Box it is offered.
     */
    object FACTORY : StreamAdapter.PresenterFactory<MlnStreamData.Box, View, MlnBoxAdPresenter> {
        override fun canCreate(data: MlnStreamData.Box) = true
        override fun createPresenter(data: MlnStreamData.Box) = MlnBoxAdPresenter(data)
    }
}
