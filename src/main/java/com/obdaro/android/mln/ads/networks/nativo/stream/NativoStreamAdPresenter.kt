/*
 * Presents a NativoStreamData item to a list row. attachView pushes the ad's title, preview text,
 * preview image URL and author name into the view, and keeps the view through a WeakRef delegate.
 * openAd asks that view to open the landing page. After detach, or once the view is collected,
 * openAd does nothing.
 */
package com.obdaro.android.mln.ads.networks.nativo.stream

import com.obdaro.android.mln.ads.networks.nativo.NativoStreamData
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

import net.nativo.sdk.ntvcore.NtvAdData

class NativoStreamAdPresenter(val adData: NativoStreamData) : ListPresenter<NativoStreamAdPresenter.View> {

    interface View {
        fun setContent(title: String, description: String, imageUrl: String, sponsor: String)
        fun openLanding(ad: NtvAdData)
    }

    private var viewRef: NativoStreamAdPresenter.View? by WeakRef()

    fun openAd() {
        viewRef?.openLanding(adData.nativoAd)
    }

    override fun getViewType(): Class<View> = View::class.java

    override fun attachView(view: View) {
        viewRef = view
        with(adData.nativoAd) {
            view.setContent(title, previewText, previewImageURL, authorName)
        }
    }

    override fun detach() {
        viewRef = null
    }

    companion object {
        @JvmField
        val FACTORY: StreamAdapter.PresenterFactory<NativoStreamData, NativoStreamAdPresenter.View, NativoStreamAdPresenter> = object : StreamAdapter.PresenterFactory<NativoStreamData, NativoStreamAdPresenter.View, NativoStreamAdPresenter> {
            override fun createPresenter(data: NativoStreamData) = NativoStreamAdPresenter(data)
            // Accepts every NativoStreamData, so this factory handles all items of that type.
            override fun canCreate(data: NativoStreamData) = true
        }
    }
}
