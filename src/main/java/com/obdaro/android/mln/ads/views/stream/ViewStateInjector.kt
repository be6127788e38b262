/*
 * Defers injecting stream ads into a RecyclerView until the host lifecycle is resumed. inject
 * queues the latest request and runs it at once if visible. ON_RESUME runs anything queued,
 * ON_PAUSE only blocks new runs, and ON_DESTROY cancels the running injection and drops the queue.
 */
package com.obdaro.android.mln.ads.views.stream

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse

import rx.Subscription

internal class ViewStateInjector : LifecycleObserver {
    /**
     * Starts false, so a request made before the first resume waits for it.
     */
    private var visible = false
    private var pending: InjectRequest? = null
    private var injectSubscription: Subscription? = null

    private data class InjectRequest(
        val adRequest: AdMediator<AdResponse.Stream>,
        val recyclerView: RecyclerView,
        val adPlacer: AdPlacer
    )

    fun inject(
        adRequest: AdMediator<AdResponse.Stream>,
        recyclerView: RecyclerView,
        adPlacer: AdPlacer
    ) {
        /**
         * A new call cancels the running injection and replaces any queued request, so only the
         * latest one is applied.
         */
        injectSubscription?.unsubscribe()
        pending = InjectRequest(adRequest, recyclerView, adPlacer)
        injectPending()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onVisible() {
        visible = true
        injectPending()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onHidden() {
        // Pausing does not cancel an injection already started; it only holds back later ones.
        visible = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onCleanup() {
        injectSubscription?.unsubscribe()
        pending = null
    }

    // Runs the queued request only while visible; otherwise it waits for the next resume.
    private fun injectPending() {
        if (!visible) return
        pending?.let {
            val adRequest = it.adRequest
            val recyclerView = it.recyclerView
            val adPlacer = it.adPlacer
            // Cleared before starting so each request runs once; a later resume finds nothing
            // queued.
            pending = null
            injectSubscription = StreamAdInjector.inject(adRequest, recyclerView, adPlacer)
        }
    }
}
