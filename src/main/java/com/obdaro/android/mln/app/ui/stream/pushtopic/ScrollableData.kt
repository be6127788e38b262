/*
 * Wraps a list of push topics as one wide stream item whose id comes from the class name,
 * identical for every instance.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import com.ixrotor.android.mln.streams.adapter.StreamData

data class ScrollableData(val dataList: List<PushTopicData>) : StreamData, StreamData.Spannable {
    override fun isWide(): Boolean = true

    override fun getId(): String = "$TAG.SCROLLER"

    companion object {
        val TAG: String = ScrollableData::class.java.simpleName
    }

}
