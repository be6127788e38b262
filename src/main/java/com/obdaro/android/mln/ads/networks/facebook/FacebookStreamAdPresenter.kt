/*
 * Connects one loaded Facebook NativeAd to a list row. attachView stores the view through the
 * WeakRef delegate and hands it the ad. detach asks the still-held view to clear that same ad
 * before dropping the reference.
 */
package com.obdaro.android.mln.ads.networks.facebook

import com.facebook.ads.NativeAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class FacebookStreamAdPresenter(private val nativeAd: NativeAd) : ListPresenter<FacebookStreamAdPresenter.View> {
    private var viewRef by WeakRef<View>(null)

    override fun getViewType(): Class<View> =
        View::class.java

    override fun attachView(view: View) {
        viewRef = view
        view.setNativeAd(nativeAd)
    }

    override fun detach() {
        viewRef?.clearNativeAd(nativeAd)
        viewRef = null
    }

    interface View {
        fun setNativeAd(ad: NativeAd)
        fun clearNativeAd(ad: NativeAd)
    }

    class Factory(private val wideMode: Boolean) : StreamAdapter.PresenterFactory<FacebookStreamData, View, FacebookStreamAdPresenter> {
        /**
         * Accepts only data whose width matches this factory's wideMode, so a wide factory and a
         * narrow factory split Facebook items between them.
         */
        override fun canCreate(data: FacebookStreamData): Boolean {
            return data.isWide() == wideMode
        }

        override fun createPresenter(data: FacebookStreamData): FacebookStreamAdPresenter {
            return FacebookStreamAdPresenter(data.ad)
        }
    }
}
