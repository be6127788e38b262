/*
 * Backs the channel search dropdown. The filter runs each query on a worker thread, blocking on
 * the discovery, and publishResults swaps the shown list on the main thread. A blank query shows
 * the default channels instead. setDefaultChannels may arrive at any time and replaces the shown
 * list only while the field is blank, so it never overwrites search results.
 */
package com.obdaro.android.mln.weather.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.obdaro.mlndata.channels.weather.WeatherChannelDiscovery
import com.obdaro.mlndata.channels.weather.WeatherContentChannel

/**
 * Suggestions for the channel search: the default channels (nearest first) while the field is empty, else the
 * discovery's channels whose name holds the text.
 */
class WeatherSearchAdapter(private val discovery: WeatherChannelDiscovery?) : BaseAdapter(), Filterable {
    private var defaultChannels: List<WeatherContentChannel> = emptyList()
    private var channels: List<WeatherContentChannel> = emptyList()
    private var query: CharSequence? = null

    fun setDefaultChannels(channels: List<WeatherContentChannel>) {
        // toList copies the list, so later changes to the caller's list don't reach the adapter.
        defaultChannels = channels.toList()
        // query is what the last published filter saw; it is null before any filtering, which
        // counts as blank.
        if (query.isNullOrBlank()) {
            this.channels = defaultChannels
            notifyDataSetChanged()
        }
    }

    override fun getCount() = channels.size

    override fun getItem(position: Int): WeatherContentChannel = channels[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Reuses convertView when given; the cast relies on the platform's one-line dropdown layout
     * being a single TextView.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            ((convertView ?: LayoutInflater.from(parent.context)
                    .inflate(android.R.layout.simple_dropdown_item_1line, parent, false)) as TextView)
                    .apply { text = getItem(position).name }

    override fun getFilter(): Filter = object : Filter() {
        // Runs on the filter's worker thread; a failed search leaves values unset, so no suggestions.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // No discovery gives an empty list, and toList gathers all matches into one list
            // before the blocking wait returns.
            val found = if (constraint.isNullOrBlank()) defaultChannels
            else discovery?.search(constraint.toString())?.toList()?.toBlocking()?.firstOrDefault(null).orEmpty()
            return FilterResults().apply {
                values = found
                count = found.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            query = constraint
            channels = (results.values as? List<WeatherContentChannel>).orEmpty()
            notifyDataSetChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence =
                (resultValue as? WeatherContentChannel)?.name ?: ""
    }
}
