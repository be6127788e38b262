/*
 * Registers itself on the RecyclerView when constructed and records the adapter position of each
 * child as it attaches. Any scroll state change sets the scrolled flag. sendMetric records the
 * max-minus-min span as a stream scroll event and resets the tracking. clear sends any pending
 * metric and unregisters both listeners.
 */
package com.obdaro.android.mln.articles

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.Subcategory

class ScrollMetric(val subcategory: Subcategory, val recyclerView: RecyclerView) : RecyclerView.OnScrollListener(), RecyclerView.OnChildAttachStateChangeListener {
    private var scrolled = false
    private var minPosition = Int.MAX_VALUE
    private var maxPosition = Int.MIN_VALUE
    init {
        recyclerView.addOnScrollListener(this)
        recyclerView.addOnChildAttachStateChangeListener(this)
    }

    fun sendMetric() {
        // Children also attach during layout without any scrolling, so positions gathered that way
        // produce no event unless a scroll state change happened.
        if (scrolled && minPosition != Int.MAX_VALUE && maxPosition != Int.MIN_VALUE) {
            MLNSession.getExistingInstance(recyclerView.context).let {
                it.recordEvent(it.eventFactory.createStreamScrollEvent(subcategory, (maxPosition - minPosition)))
            }
        }
        minPosition = Int.MAX_VALUE
        maxPosition = Int.MIN_VALUE
        scrolled = false
    }

    fun clear() {
        sendMetric()
        recyclerView.removeOnScrollListener(this)
        recyclerView.removeOnChildAttachStateChangeListener(this)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Any state change counts, including a drag that moves no items.
        scrolled = true
    }

    override fun onChildViewAttachedToWindow(view: View) {
        val position = recyclerView.getChildAdapterPosition(view)
        // Children without an adapter position are skipped, so NO_POSITION never lowers
        // minPosition.
        if (position == RecyclerView.NO_POSITION) return
        minPosition = Math.min(position, minPosition)
        maxPosition = Math.max(position, maxPosition)
    }

    override fun onChildViewDetachedFromWindow(view: View) {}
}
