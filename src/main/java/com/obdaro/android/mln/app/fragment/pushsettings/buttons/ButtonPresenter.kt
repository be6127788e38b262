/*
 * Presents one ButtonData to a list view. The factory makes a presenter for each data item.
 * attachView keeps the view and pushes the data into it at once, and detach clears that reference.
 */
package com.obdaro.android.mln.app.fragment.pushsettings.buttons

import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class ButtonPresenter(private val data: ButtonData)
    : ListPresenter<ButtonPresenter.View> {
    private var viewRef: View? by WeakRef(null)

    interface View {
        fun setData(data: ButtonData)
    }

    override fun attachView(view: View) {
        this.viewRef = view
        view.setData(data)
    }

    override fun detach() {
        viewRef = null
    }

    override fun getViewType(): Class<View>? {
        return View::class.java
    }

    class Factory : StreamAdapter.PresenterFactory<ButtonData, View, ButtonPresenter> {
        override fun createPresenter(data: ButtonData): ButtonPresenter {
            return ButtonPresenter(data)
        }

        /**
         * Accepts every ButtonData, so any button item gets this presenter.
         */
        override fun canCreate(data: ButtonData): Boolean {
            return true
        }
    }
}
