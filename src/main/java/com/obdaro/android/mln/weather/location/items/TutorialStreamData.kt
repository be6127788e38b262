/*
 * Lists the tutorial cards; each card's id is its constant name, and every card is removable.
 */
package com.obdaro.android.mln.weather.location.items

import com.ixrotor.android.mln.streams.adapter.StreamData

enum class TutorialStreamData : StreamData, StreamData.RouterRemovable {
    REQUEST_LOCATION,
    INFORM_ALERTS;

    override fun getId(): String = name

    override fun isRemovable(): Boolean = true
}
