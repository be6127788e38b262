/*
 * Drives one horizontally scrolling card in a stream. The presenter holds a ScrollableData and
 * passes its dataList to the attached View, both in attachView and on every updateData call. The
 * Factory accepts any ScrollableData.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class ScrollablePresenter(private var data: ScrollableData) : ListPresenter<ScrollablePresenter.View> {
    /**
     * This is delegated to WeakRef, and every use goes through ?. because it is null before
     * attachView and after detach.
     */
    private var viewRef: View? by WeakRef(null)

    override fun getViewType(): Class<View> = View::class.java

    override fun detach() {
        viewRef?.detach()
        viewRef = null
    }

    fun updateData(data: ScrollableData) {
        this.data = data
        viewRef?.setData(data.dataList)
    }

    override fun attachView(view: View) {
        viewRef = view
        view.setData(data.dataList)
    }

    class Factory : StreamAdapter.PresenterFactory<ScrollableData, View, ScrollablePresenter> {
        override fun createPresenter(data: ScrollableData): ScrollablePresenter = ScrollablePresenter(data)

        override fun canCreate(data: ScrollableData): Boolean = true
    }

    interface View {
        fun setData(dataList: List<PushTopicData>)
        fun detach()
    }
}
