/*
 * The base presenter for alert banners that subclasses fill in. Subclasses fetch the alert in
 * requestAlert and report the outcome through onAlert or onNoAlert. prepare lets the stream
 * continue in the background while the alert loads. An alert completes the pending preparation and
 * shows its title, while no alert drops the preparation and calls remove. A cached alert makes
 * prepare complete at once. While a view is attached, every refresh event calls requestAlert
 * again.
 */
package com.obdaro.android.mln.app.ui.stream.homescreen

import com.obdaro.mlndata.alerts.ContentAlert
import com.obdaro.mlndata.content.impl.ClickAction
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable
import rx.Observable
import rx.Subscription

/**
 * A home screen alert banner. Preparing lets the stream go on at once and shows the banner when
 * an alert arrives; with none, the banner removes itself. Each refresh event asks again.
 */
abstract class AlertPresenter(private val refreshes: Observable<String>) : ListPresenter<AlertPresenter.View>, Preparable {
    interface View {
        fun setAlert(title: String?)
        fun navigate(clickAction: ClickAction?, fallbackUrl: String?)
    }

    /**
     * Held weakly, so the presenter does not keep a detached view alive, and every use has to
     * allow for null.
     */
    private var viewRef: View? by WeakRef(null)
    private var refreshSub: Subscription? = null
    private var prepListener: Preparable.PrepListener? = null
    protected var alert: ContentAlert? = null
        private set

    protected abstract fun requestAlert()
    protected abstract fun cancelRequest()
    protected abstract fun remove()

    open fun openAlert() {
        alert?.article?.let { viewRef?.navigate(it.clickAction, it.link) }
    }

    protected fun onAlert(alert: ContentAlert) {
        this.alert = alert
        // The listener is cleared after completing, so an alert arriving later from a refresh does
        // not complete the same preparation twice.
        prepListener?.onPrepComplete()
        prepListener = null
        viewRef?.setAlert(alert.article.title)
    }

    protected fun onNoAlert() {
        alert = null
        // The pending preparation is dropped without being completed before the banner removes
        // itself.
        prepListener = null
        remove()
    }

    override fun prepare(prepListener: Preparable.PrepListener) {
        if (alert != null) {
            // A cached alert completes preparation without a new request.
            prepListener.onPrepComplete()
        } else {
            this.prepListener = prepListener
            // The stream is told to go on before the request starts, so a slow alert does not hold
            // up the stream.
            prepListener.onPrepBackgrounded()
            requestAlert()
        }
    }

    override fun cancelPrepare() {
        prepListener = null
        cancelRequest()
    }

    override fun getViewType(): Class<View> = View::class.java

    override fun attachView(view: View) {
        viewRef = view
        // A newly attached view gets the cached alert's title straight away.
        alert?.let { view.setAlert(it.article.title) }
        // Any earlier refresh subscription is ended first, so attaching twice does not double the
        // requests per refresh.
        refreshSub?.unsubscribe()
        refreshSub = refreshes.subscribe { requestAlert() }
    }

    override fun detach() {
        viewRef = null
        refreshSub?.unsubscribe()
        refreshSub = null
    }
}
