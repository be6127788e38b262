/*
 * A single presenter serves both date-divider rows and plain-text rows. Its two factories accept
 * every DateTopperData and every TextData and wrap each one unchanged. attachView checks the
 * data's runtime type and calls setDate for DateTopperData or setText for TextData. Any other
 * StreamData type leaves the view untouched.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import com.obdaro.android.mln.app.fragment.pushsettings.text.TextData
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData
import org.threeten.bp.ZonedDateTime

class DateTopperPresenter(val data: StreamData) : ListPresenter<DateTopperPresenter.View> {
    interface View {
        fun setDate(zonedDateTime: ZonedDateTime)
        fun setText(data: TextData)
    }

    class DateFactory : StreamAdapter.PresenterFactory<DateTopperData, View, DateTopperPresenter> {
        override fun createPresenter(data: DateTopperData): DateTopperPresenter {
            return DateTopperPresenter(data)
        }

        override fun canCreate(data: DateTopperData) = true
    }

    class TextFactory : StreamAdapter.PresenterFactory<TextData, View, DateTopperPresenter> {
        override fun createPresenter(data: TextData): DateTopperPresenter {
            return DateTopperPresenter(data)
        }

        override fun canCreate(data: TextData): Boolean = true
    }

    /**
     * The view is kept weakly and only cleared on detach. attachView writes to the view it was
     * given, not to this reference.
     */
    private var viewRef: View? by WeakRef(null)

    override fun attachView(view: View) {
        viewRef = view
        (data as? DateTopperData)?.apply {
            view.setDate(zonedDateTime)
        }
        (data as? TextData)?.apply {
            view.setText(this)
        }

    }

    override fun detach() {
        viewRef = null
    }

    override fun getViewType(): Class<View> = View::class.java
}
