/*
 * Stream data for a date divider, whose id is dataId plus the epoch second, for example
 * "feed.1000".
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import com.ixrotor.android.mln.streams.adapter.StreamData
import org.threeten.bp.ZonedDateTime

data class DateTopperData(private val dataId: String,
                          val zonedDateTime: ZonedDateTime
) : StreamData {
    override fun getId(): String = dataId+"."+zonedDateTime.toEpochSecond()
}
