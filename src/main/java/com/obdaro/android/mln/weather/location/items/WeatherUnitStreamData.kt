/*
 * Stream item for the unit selector row that carries no data; its id comes from hashCode.
 */
package com.obdaro.android.mln.weather.location.items

import com.ixrotor.android.mln.streams.adapter.StreamData

public class WeatherUnitStreamData : StreamData {
    override fun getId(): String = this.hashCode().toString()
}
