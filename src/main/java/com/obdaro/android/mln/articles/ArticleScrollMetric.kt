/*
 * Tracks the lowest and highest positions passed to activePosition. sendMetric records their span
 * as an article scroll event on the existing session and then resets both. For example, positions
 * 3, 7 and 5 give a span of 4.
 */
package com.obdaro.android.mln.articles

import android.content.Context
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.Subcategory

class ArticleScrollMetric(val subcategory: Subcategory, val context: Context) {
    private var minPosition = Int.MAX_VALUE
    private var maxPosition = Int.MIN_VALUE

    fun sendMetric() {
        // The sentinels remain only when no position was reported, so no event is sent.
        if (minPosition != Int.MAX_VALUE && maxPosition != Int.MIN_VALUE) {
            MLNSession.getExistingInstance(context).let {
                it.recordEvent(it.eventFactory.createArticleScrollEvent(subcategory, (maxPosition - minPosition)))
            }
        }
        minPosition = Int.MAX_VALUE
        maxPosition = Int.MIN_VALUE
    }

    fun activePosition(position: Int) {
        if (position > maxPosition)
            maxPosition = position
        if (position < minPosition)
            minPosition = position
    }
}
