/*
 * Binds one tutorial card's data to a view and routes the card's accept and dismiss actions back
 * through that view. attachView stores the view and fills it in one step. detach clears the stored
 * reference, so later accept or dismiss calls do nothing until a view is attached again.
 */
package com.obdaro.android.mln.weather.location.items

import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class TutorialPresenter(val data: TutorialStreamData) : ListPresenter<TutorialPresenter.View> {
    private var viewRef: View? by WeakRef()

    /**
     * Does nothing while no view is attached.
     */
    fun accept() {
        viewRef?.acceptTutorial(data)
    }

    fun dismiss() {
        viewRef?.dismissTutorial(data)
    }

    override fun getViewType(): Class<View> = View::class.java

    override fun attachView(view: View) {
        viewRef = view
        view.setContent(data)
    }

    override fun detach() {
        viewRef = null
    }

    interface View {
        fun setContent(data: TutorialStreamData)
        /**
         * Accept the user's invitation for the given tutorial.
         */
        fun acceptTutorial(data: TutorialStreamData)
        /**
         * Dismiss the given tutorial.
         */
        fun dismissTutorial(data: TutorialStreamData)
    }

    class Factory(val data: TutorialStreamData) : StreamAdapter.PresenterFactory<TutorialStreamData, View, TutorialPresenter> {
        /**
         * Compares enum values, so a factory built for REQUEST_LOCATION only claims
         * REQUEST_LOCATION and never INFORM_ALERTS.
         */
        override fun canCreate(data: TutorialStreamData): Boolean = this.data == data

        override fun createPresenter(data: TutorialStreamData): TutorialPresenter = TutorialPresenter(data)

    }
}
