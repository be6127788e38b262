/*
 * Binds the weather tile layout to WeatherTilePresenter's view calls and forwards taps to the
 * presenter. setLoading swaps the condition icon for a spinner, and setWeather swaps it back.
 * setWeather also fills every field and clears each one when data is null, so a recycled holder
 * never keeps an earlier tile's values. Navigation starts activities from the item's context, and
 * Factory inflates weather_widget for the stream adapter.
 */
package com.obdaro.android.mln.weather.homescreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.weather.location.ChannelSelectionActivity
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.squareup.picasso.Picasso

class WeatherTileViewHolder(itemView: View) : PresentableViewHolder<WeatherTilePresenter.View, WeatherTilePresenter>(itemView),
        WeatherTilePresenter.View, StreamTintHook.Tintable {
    private val locationName: TextView = itemView.findViewById(R.id.location_name)
    private val changeLocation: TextView = itemView.findViewById(R.id.change_location)
    private val conditionIcon: ImageView = itemView.findViewById(R.id.condition_icon)
    private val spinner: ImageView = itemView.findViewById(R.id.spinner_image)
    private val temperature: TextView = itemView.findViewById(R.id.current_temp)
    private val conditionText: TextView = itemView.findViewById(R.id.current_condition_text)
    private val forecasts: WeatherForecastView = itemView.findViewById(R.id.forecasts)

    init {
        // The presenter may be unset, and a tap then does nothing.
        itemView.setOnClickListener { presenter?.openTile() }
        changeLocation.setOnClickListener { presenter?.changeLocation() }
    }

    override fun setLoading() {
        spinner.visibility = View.VISIBLE
        // INVISIBLE, unlike GONE, keeps the icon's space, so the layout doesn't jump while
        // loading.
        conditionIcon.visibility = View.INVISIBLE
    }

    override fun setWeather(data: WeatherWidgetData?) {
        spinner.visibility = View.GONE
        conditionIcon.visibility = View.VISIBLE
        locationName.text = data?.locationName
        // The rounded whole temperature, for example 72, goes into temperature_format; with no
        // temperature the text is cleared.
        temperature.text = data?.temperature?.let { itemView.resources.getString(R.string.temperature_format, it) }
        conditionText.text = data?.conditionText
        val iconUrl = data?.iconUrl
        // Clearing the drawable stops a recycled view from keeping the previous icon.
        if (iconUrl.isNullOrEmpty()) conditionIcon.setImageDrawable(null)
        else Picasso.get().load(iconUrl).fit().centerInside().into(conditionIcon)
        forecasts.setForecastData(data?.forecasts ?: emptyList())
    }

    override fun openWeather(uri: MlnUri) {
        itemView.context.startActivity(MlnUriIntents.forSubcategory(itemView.context, uri))
    }

    override fun openLocations() {
        itemView.context.startActivity(ChannelSelectionActivity.newIntent(itemView.context))
    }

    override fun setTint(color: Int) {
        // Only the change-location link takes the tint.
        changeLocation.setTextColor(color)
    }

    class Factory : ViewHolderFactory<WeatherTileViewHolder> {
        override fun getViewHolderType(): Class<WeatherTileViewHolder> = WeatherTileViewHolder::class.java

        override fun createViewHolder(parent: ViewGroup) =
                WeatherTileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.weather_widget, parent, false))
    }
}
