/*
 * Presents a DFP native stream ad. attachView copies the ad's texts into a card view and then
 * hands the view the ad itself; detach has nothing to release. Factory picks this presenter only
 * for ads whose wide flag matches its own.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

/**
 * Binds a DFP native stream ad to its card; the native ad is handed over last, after its asset
 * texts are set.
 */
class DfpBoxAdPresenter(private val data: DfpAdStreamData) : ListPresenter<DfpBoxAdPresenter.View> {

    override fun getViewType(): Class<View> = View::class.java

    override fun attachView(view: View) {
        val ad = data.nativeAd
        view.setHeadline(ad.headline)
        view.setBody(ad.body)
        view.setCallToAction(ad.callToAction)
        // A null advertiser becomes an empty string, which the non-null setter needs.
        view.setAdvertiser(ad.advertiser ?: "")
        // Only a present media content with a positive ratio reaches the view; otherwise the
        // view's ratio is left untouched, so 0f, for example, is ignored.
        ad.mediaContent?.aspectRatio?.takeIf { it > 0f }?.let(view::setMediaAspectRatio)
        view.setNativeAd(ad)
    }

    override fun detach() {}

    interface View {
        fun setHeadline(headline: CharSequence)
        fun setBody(body: CharSequence)
        fun setCallToAction(callToAction: CharSequence)
        fun setAdvertiser(advertiser: CharSequence)
        fun setMediaAspectRatio(ratio: Float)
        fun setNativeAd(ad: UnifiedNativeAd)
    }

    /**
     * Claims only the ads laid out for this factory's width, like the other stream ad factories.
     */
    class Factory(private val wideMode: Boolean) : StreamAdapter.PresenterFactory<DfpAdStreamData, View, DfpBoxAdPresenter> {
        override fun canCreate(data: DfpAdStreamData) = data.isWide() == wideMode
        override fun createPresenter(data: DfpAdStreamData) = DfpBoxAdPresenter(data)
    }
}
