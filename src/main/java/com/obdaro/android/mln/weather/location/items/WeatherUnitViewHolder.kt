/*
 * Binds the unit selector row layout: Fahrenheit and Celsius buttons plus an add-location button,
 * each forwarding clicks to the presenter. setUnits styles the button that matches the unit as
 * active (white text, tintable background, raised) and the other as inactive, and updates
 * accessibility descriptions. setTint recolors the backgrounds from the stream's theme color. The
 * Factory inflates the layout and wraps it in a holder.
 */
package com.obdaro.android.mln.weather.location.items

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.mlndata.weather.service.WeatherService
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.kotlin.extensions.density
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.kotlin.extensions.findView
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter

public class WeatherUnitViewHolder(itemView: View) :
    PresentableViewHolder<WeatherUnitPresenter.View, WeatherUnitPresenter>(itemView),
    WeatherUnitPresenter.View,
    StreamTintHook.Tintable {

    private val activeColor: Int = Color.WHITE
    private val inactiveColor: Int = Color.parseColor("#B2B2B2")

    private var activeUnitBackground: Drawable
    private val inactiveUnitBackground: Drawable
    private var locationBackground: Drawable

    private val fahrenheitButton: TextView
    private val celsiusButton: TextView
    private val addLocation: TextView

    init {

        activeUnitBackground = context.findDrawable(R.drawable.draw_2dp_round_rect)
        // mutate gives this copy its own state, so the alpha of 51 (0.2 × 255) does not dim other
        // drawables loaded from the same resource.
        inactiveUnitBackground = context.findDrawable(R.drawable.draw_2dp_round_rect).mutate()
            .also { it.alpha = (.2f * 0xff).toInt() }

        locationBackground = context.findDrawable(R.drawable.draw_2dp_round_rect)


        fahrenheitButton = itemView.findView<TextView>(R.id.button_fahrenheit) {
            // presenter is nullable, so clicks while no presenter is bound are ignored.
            it.setOnClickListener { presenter?.setUnits(WeatherService.Units.IMPERIAL) }
        }

        celsiusButton = itemView.findView<TextView>(R.id.button_celsius) {
            it.setOnClickListener { presenter?.setUnits(WeatherService.Units.METRIC) }
        }

        addLocation = itemView.findView<TextView>(R.id.button_add_location) {
            it.setOnClickListener { presenter?.addLocation() }

            // Assigned once here; a later setTint replaces the field but not this button's
            // background.
            it.background = locationBackground
        }
    }

    public override fun setTint(tint: Int) {
        // The recolored active drawable shows on the next setUnits call, while
        // inactiveUnitBackground keeps its untinted look.
        activeUnitBackground = AppThemeTinter.colorizeDrawable(activeUnitBackground, tint)
        locationBackground = AppThemeTinter.colorizeDrawable(locationBackground, tint)
    }

    public override fun setUnits(unit: WeatherService.Units) {
        val active: TextView
        val inactive: TextView
        // The when must cover every Units value, which is what gives active and inactive a
        // definite assignment.
        when (unit) {
            WeatherService.Units.IMPERIAL -> {
                active = fahrenheitButton
                // The selected button's description wraps the unit name in a selected-state
                // string, while the other button just reads its unit name.
                active.contentDescription = active.context.getString(
                    R.string.cd_weather_unit_selected_with_unit,
                    active.context.getString(R.string.fahrenheit)
                )
                inactive = celsiusButton
                inactive.contentDescription = inactive.context.getString(R.string.celsius)
            }
            WeatherService.Units.METRIC -> {
                active = celsiusButton
                active.contentDescription = active.context.getString(
                    R.string.cd_weather_unit_selected_with_unit,
                    active.context.getString(R.string.celsius)
                )
                inactive = fahrenheitButton
                inactive.contentDescription = inactive.context.getString(R.string.fahrenheit)
            }
        }
        active.setTextColor(activeColor)
        active.background = activeUnitBackground
        inactive.setTextColor(inactiveColor)
        inactive.background = inactiveUnitBackground
        // View elevation exists only from Lollipop, so older devices get no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 2dp in pixels, for example 6px at density 3.
            active.elevation = context.density * 2
            inactive.elevation = 0f
        }
    }


    public class Factory : ViewHolderFactory<WeatherUnitViewHolder> {

        override fun getViewHolderType(): Class<WeatherUnitViewHolder> = WeatherUnitViewHolder::class.java

        override fun createViewHolder(parent: ViewGroup): WeatherUnitViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false, so the parent's layout params apply without adding the view
            // to it here.
            val view = inflater.inflate(R.layout.wsf_unit_selector, parent, false)
            return WeatherUnitViewHolder(view)
        }

    }
}
