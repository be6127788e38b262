/*
 * Binds one DFP display ad item to a list row. The Factory creates a presenter that carries the
 * data and the wide flag. attachView stores the view through the WeakRef delegate and pushes both
 * values into it. detach asks that stored view to release its ad, then clears the reference.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class DfpStreamDisplayAdPresenter(private val data: DfpAdStreamDisplayData, private val isWide: Boolean) :
    ListPresenter<DfpStreamDisplayAdPresenter.View> {
    private var viewRef by WeakRef<View>(null)

    override fun getViewType(): Class<View> =
        View::class.java

    override fun attachView(view: View) {
        viewRef = view
        view.setData(data, isWide)
    }

    override fun detach() {
        viewRef?.detach()
        viewRef = null
    }

    interface View {
        fun setData(data: DfpAdStreamDisplayData, isWide: Boolean)
        fun detach()
    }

    class Factory(private val isWide: Boolean) : StreamAdapter.PresenterFactory<DfpAdStreamDisplayData, View, DfpStreamDisplayAdPresenter> {
        /**
         * Returns true for any data, so this factory takes every DFP display item, whatever its
         * width.
         */
        override fun canCreate(data: DfpAdStreamDisplayData): Boolean {
            return true
        }

        override fun createPresenter(data: DfpAdStreamDisplayData): DfpStreamDisplayAdPresenter {
            return DfpStreamDisplayAdPresenter(data, isWide)
        }
    }
}
