/*
 * Drives a notification tease row: on attach it hands the whole ArticleStreamData and the weather
 * flag to the View in one setData call, and it forwards taps as navigation with the share link, if
 * any, as fallback URL. The View is held weakly and cleared on detach, so navigate does nothing
 * when no View is attached.
 */
package com.obdaro.android.mln.app.ui.stream.content.article

import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.Shareable
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class NotificationTeasePresenter(private val data: ArticleStreamData, private val isWeatherEnabled: Boolean) : ListPresenter<NotificationTeasePresenter.View> {

    interface View {
        fun setData(data: ArticleStreamData, isWeatherEnabled: Boolean)
        fun navigate(clickAction: ClickAction, fallbackUrl: String?)
        fun detach()
    }

    private var viewRef: View? by WeakRef(null)


    override fun getViewType(): Class<View> = View::class.java


    fun navigate() {
        viewRef?.navigate(data.contentData.clickAction, data.contentData.shareData?.link)
    }

    override fun attachView(view: View) {
        viewRef = view
        view.setData(data, isWeatherEnabled)
    }

    override fun detach() {
        viewRef?.detach()
        viewRef = null
    }

    class Factory(private val isWeatherEnabled: Boolean) : StreamAdapter.PresenterFactory<ArticleStreamData, View, NotificationTeasePresenter> {

        override fun createPresenter(data: ArticleStreamData) = NotificationTeasePresenter(data, isWeatherEnabled)

        /**
         * Accepts every ArticleStreamData, whatever its condensed flag or media class.
         */
        override fun canCreate(data: ArticleStreamData): Boolean = true

    }
}
