/*
 * Holds one weather tile's state between binds: what it opens, and the channel and data last
 * loaded, which WeatherTilePresenter reads and writes.
 */
package com.obdaro.android.mln.weather.homescreen

import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.streams.adapter.StreamData

/**
 * The home screen weather tile, opening uri (the weather or radar subcategory) when tapped. The
 * channel and widget data shown last are kept here, so a rebound tile shows them at once.
 */
class WeatherStreamData(val uri: MlnUri?, var channel: WeatherContentChannel?, var widgetData: WeatherWidgetData?) :
        StreamData, StreamData.Spannable {
    /**
     * Every instance returns the same id, the class's simple name.
     */
    override fun getId(): String = TAG

    override fun isWide(): Boolean = true

    companion object {
        private val TAG: String = WeatherStreamData::class.java.simpleName
    }
}
