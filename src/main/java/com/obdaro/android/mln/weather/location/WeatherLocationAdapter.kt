/*
 * Shows rows in a fixed order: a nearby-location cell at position 0, an optional tutorial cell at
 * position 1, one cell per saved location, and a unit selector as the last row. Each row's cell is
 * built with createCell from its stream data. headerSize is 1 or 2, depending on whether the
 * tutorial is shown, and it converts locationList indexes into adapter positions. Every location
 * edit adds headerSize before it sends a notify call.
 */
package com.obdaro.android.mln.weather.location

import com.obdaro.android.mln.weather.location.items.TutorialStreamData
import com.obdaro.android.mln.weather.location.items.WeatherLocationPresenter
import com.obdaro.android.mln.weather.location.items.WeatherLocationStreamData
import com.obdaro.android.mln.weather.location.items.WeatherUnitStreamData
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData

class WeatherLocationAdapter(
    extensions: List<StreamAdapter.Extension<*, *, *, *, *, *>>
) : StreamAdapter(extensions) {
    private val nearbyCell: StreamAdapter.Cell<Any, ListPresenter<*>, PresentableViewHolder<*, *>> =
        createCell(WeatherLocationStreamData.Static())
    private val locationList: MutableList<StreamAdapter.Cell<*, *, *>> = mutableListOf()
    private val unitSelector: StreamAdapter.Cell<Any, ListPresenter<*>, PresentableViewHolder<*, *>> =
        createCell(WeatherUnitStreamData())
    private var tutorialCell: StreamAdapter.Cell<*, *, *>? = null
    /**
     * Counts the rows before the first location. With the tutorial shown, location index 0 sits at
     * adapter position 2.
     */
    private val headerSize: Int
        get() = if (tutorialCell == null) 1 else 2


    fun refreshPushEnabled() {
        locationList.forEach {
            (it.presenter as? WeatherLocationPresenter)?.checkPushEnabled()
        }
    }

    fun refreshPresenters() {
        (nearbyCell.presenter as? WeatherLocationPresenter)?.refreshConditionData()
        locationList.forEach {
            (it.presenter as? WeatherLocationPresenter)?.refreshConditionData()
        }
    }

    /**
     * Returns the adapter position of the location with a matching id. If no id matches, it
     * returns -1 without adding headerSize.
     */
    fun indexOfLocation(location: WeatherLocationStreamData): Int = with(locationList) {
        val idx = indexOfFirst { it.data.id == location.id }
        if (idx >= 0) {
            idx + headerSize
        } else {
            idx
        }
    }

    fun hideTutorial() {
        if (tutorialCell != null) {
            tutorialCell = null
            notifyItemRemoved(1)
        }
    }

    /**
     * Replacing a tutorial that is already shown is reported as a removal and then an insertion,
     * both at position 1.
     */
    fun showTutorial(tutorial: TutorialStreamData) {
        if (tutorialCell != null) {
            notifyItemRemoved(1)
        }
        tutorialCell = createCell(tutorial)
        notifyItemInserted(1)
    }

    override fun getItemCount(): Int {
        // The trailing 1 is the unit selector row.
        return headerSize + locationList.size + 1
    }

    override fun getCell(position: Int): Cell<*, out ListPresenter<*>, out PresentableViewHolder<*, *>> {
        return when {
            position == 0 -> nearbyCell
            position == 1 && tutorialCell != null -> tutorialCell!!
            // Example: with 3 locations and no tutorial, positions 1 to 3 map to locations 0 to 2,
            // and position 4 falls through to unitSelector.
            position < locationList.size + headerSize -> locationList[position - headerSize]
            else -> unitSelector
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getData(position: Int): StreamData = getCell(position).data

    fun setLocations(locations: List<WeatherLocationStreamData>) {
        val list = locations.map {
            createCell(it)
        }
        locationList.clear()
        locationList.addAll(list)
        // The whole list is replaced, so a single full refresh is sent instead of one notification
        // per item.
        notifyDataSetChanged()
    }

    fun removeLocation(location: WeatherLocationStreamData) {
        val idx = locationList.indexOfFirst { it.data.id == location.id }
        // An unknown id makes check throw IllegalStateException, and the list is left unchanged.
        check(idx > -1) {
            "Unable to remove location that isn't in the adapter : $location [${locationList.map { it.data }}]"
        }
        locationList.removeAt(idx)
        notifyItemRemoved(idx + headerSize)
    }

    fun moveLocation(source: WeatherLocationStreamData, target: WeatherLocationStreamData) {
        val sidx = locationList.indexOfFirst { it.data.id == source.id }
        val tidx = locationList.indexOfFirst { it.data.id == target.id }
        check(sidx > -1) {
            "Unable to find source location in move : $source [${locationList.map { it.data }}]"
        }
        check(tidx > -1) {
            "Unable to find target location in move : $target [${locationList.map { it.data }}]"
        }
        // tidx is found before the removal, so the cell ends up at the target's former index in
        // the final list.
        val cell = locationList.removeAt(sidx)
        locationList.add(tidx, cell)
        notifyItemMoved(sidx + headerSize, tidx + headerSize)
    }

    fun appendLocation(location: WeatherLocationStreamData) {
        val cell = createCell(location)
        locationList.add(cell)
        // The new row's position is the last location slot, just before the unit selector.
        notifyItemInserted(locationList.size - 1 + headerSize)
    }
}
