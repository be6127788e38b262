/*
 * Renders one weather location row as the presenter's View: the location name, current conditions,
 * temperature, update time, a title line for current or default locations, and a push-notification
 * bell. The presenter drives the holder through the setter methods, and row and bell clicks go
 * back to it. A stream tint recolors the icons and the debug span; the cached title builder is
 * kept so a later tint can restyle text already shown. While the row is visible, a push-stream
 * subscription keeps the bell state refreshed. The nested Factory inflates the row layout and
 * passes on the selection listener and debug flag.
 */
package com.obdaro.android.mln.weather.location.items

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.kotlin.extensions.setSpan
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.SelectedItemDecoration
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Picasso

import com.obdaro.android.mln.push.Subscribable

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Looks up a child view of the expected type, failing with a descriptive error when it is missing.
 */
private inline fun <reified T : View> View.findTypedView(id: Int): T =
        findViewById<View>(id) as? T
                ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

/**
 * When debug is true, the location's channel id is appended to the title line in a colored span.
 */
class WeatherLocationViewHolder(itemView: View, listener: OnSelectedListener?, private val debug: Boolean) :
        PresentableViewHolder<WeatherLocationPresenter.View, WeatherLocationPresenter>(itemView), WeatherLocationPresenter.View, StreamTintHook.Tintable, SelectedItemDecoration.Selectable, Subscribable {
    // Read through the WeakRef delegate, so it may yield null; every use goes through a safe call.
    private val listener: OnSelectedListener? by WeakRef(listener)

    // Each lookup throws IllegalStateException during construction if the inflated layout lacks
    // the id or the view has a different type.
    private val locationNameView: TextView = itemView.findTypedView(R.id.location_name)
    private val conditionIconView: ImageView = itemView.findTypedView(R.id.condition_icon)
    private val conditionDescriptionView: TextView = itemView.findTypedView(R.id.condition_name)
    private val temperatureView: TextView = itemView.findTypedView(R.id.temperature)
    private val currentTitleView: TextView = itemView.findTypedView(R.id.current_location_text_view)
    private val timestampView: TextView = itemView.findTypedView(R.id.weather_time)
    private val notificationIconView: ImageView = itemView.findTypedView(R.id.bell)

    // A var because setTint replaces it with a colorized drawable.
    private var notificationDrawable = context.findDrawable(R.drawable.notification_bell_on)

    // The drawable is mutated so that tinting it does not change other users of the same drawable
    // state. Bounds are set because setCompoundDrawables, unlike its intrinsic-bounds variant,
    // draws nothing without them.
    private var locationIcon: Drawable = context.findDrawable(R.drawable.ic_location_24dp)
            .mutate().apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }

    // This must be the same instance that was attached to the title builder, because setTint finds
    // the span's range by identity.
    private var debugSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.wsf_chan_id_debug_enabled))
    // The last built title, kept so setTint can swap the debug span and rebind the title without
    // the presenter.
    private var currentTitleSpanBuilder: SpannableStringBuilder? = null
    // Scratch HSL buffer reused on each tint change to avoid allocating one.
    private val tintArray = FloatArray(3)
    // Null until the first setTint, so the first tint is always applied.
    private var tintColor: Int? = null

    override var isSelected = false
        private set

    private var pushUpdateSub: Subscription? = null

    // Presenter is null while no presenter is bound, and then a click does nothing.
    init {
        itemView.setOnClickListener {
            presenter?.setAsSelectedLocation()
        }
    }

    override fun onVisibilityChange(visible: Boolean) {
        super.onVisibilityChange(visible)
        // The previous subscription is dropped first so repeated visibility changes never stack
        // subscriptions; when hidden, nothing replaces it.
        pushUpdateSub?.unsubscribe()
        if (visible) {
            pushUpdateSub = getPushStreamObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry()
                    .subscribe {
                        presenter?.refreshPushState(isWeatherPushEnabled(context))
                    }

            // Refreshes at once so the bell is correct before the stream emits anything.
            presenter?.refreshPushState(isWeatherPushEnabled(context))
        }
    }

    override fun setTint(tint: Int) {
        // An unchanged tint is ignored, which avoids colorizing the drawables again.
        if (tintColor == null || tint != tintColor) {
            tintColor = tint
            locationIcon = AppThemeTinter.colorizeDrawable(locationIcon, tint)
            notificationDrawable = AppThemeTinter.colorizeDrawable(notificationDrawable, tint)
            // Debug span color: tint rotated 120 degrees in hue and slightly darkened
            ColorUtils.colorToHSL(tint, tintArray)
            // Hue rotates with wraparound: a hue of 200 becomes 320, and 300 becomes 60. A
            // lightness of 0.5 becomes 0.45.
            tintArray[0] = (tintArray[0] + 120) % 360
            tintArray[2] = tintArray[2] * .9f
            val newSpan = ForegroundColorSpan(ColorUtils.HSLToColor(tintArray))

            currentTitleSpanBuilder?.apply {
                // Both positions are -1 when the span is not attached, such as when debug is off.
                // In that case the builder is left untouched.
                val spanStart = getSpanStart(debugSpan)
                val spanEnd = getSpanEnd(debugSpan)

                if (spanStart > -1 && spanEnd > -1) {
                    removeSpan(debugSpan)
                    setSpan(newSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            // The title text color follows the tint, while the channel id keeps its own shifted
            // color from the span.
            currentTitleView.setTextColor(tint)
            currentTitleView.bindOrHide(currentTitleSpanBuilder) { text = it }

            // Stored so the next tint change can find the span and so setLocationInfo styles new
            // text with the current color.
            debugSpan = newSpan
        }
    }

    override fun checkPushEnabled() {
        presenter?.refreshPushState(isWeatherPushEnabled(context))
    }

    // Each bell click asks the presenter for the opposite state. The ON icon uses the tinted
    // drawable, while OFF loads an untinted resource.
    override fun setPushState(state: WeatherLocationStreamData.PushState) {
        when (state) {
            WeatherLocationStreamData.PushState.DISABLED -> {
                notificationIconView.visibility = View.INVISIBLE
                notificationIconView.setOnClickListener(null)
                notificationIconView.contentDescription = "@null"
            }
            WeatherLocationStreamData.PushState.ON -> {
                notificationIconView.visibility = View.VISIBLE
                notificationIconView.setOnClickListener {
                    presenter?.setPushEnabled(false)
                }
                notificationIconView.setImageDrawable(notificationDrawable)
                notificationIconView.contentDescription = notificationIconView.context.getString(R.string.cd_push_alerts_enabled)
            }
            WeatherLocationStreamData.PushState.OFF -> {
                notificationIconView.visibility = View.VISIBLE
                notificationIconView.setOnClickListener {
                    presenter?.setPushEnabled(true)
                }
                notificationIconView.setImageResource(R.drawable.notification_bell_off)
                notificationIconView.contentDescription = notificationIconView.context.getString(R.string.cd_push_alerts_disabled)
            }
        }
    }

    // Forwards the presenter's decision to the channel subscribe or unsubscribe helper.
    override fun setChannelSubscribed(channelId: String, isSubscribed: Boolean) {
        if (isSubscribed) {
            subscribeToWeatherChannel(context, channelId)
        } else {
            unsubscribeFromWeatherChannel(context, channelId)
        }
    }

    // MANAGED locations get no icon and no title text. RESOLVED and DEFAULT locations get the
    // tinted location icon and an uppercased label.
    override fun setLocationInfo(channelName: String, channelId: String, type: WeatherLocationStreamData.Type) {
        locationNameView.bindOrHide(channelName, true) { text = it }

        val titleText: String?
        when (type) {
            WeatherLocationStreamData.Type.MANAGED -> {
                currentTitleView.setCompoundDrawables(null, null, null, null)
                titleText = null
            }
            WeatherLocationStreamData.Type.RESOLVED -> {
                currentTitleView.setCompoundDrawables(locationIcon, null, null, null)
                titleText = context.getString(R.string.wsf_current_location).toUpperCase()
            }
            WeatherLocationStreamData.Type.DEFAULT -> {
                currentTitleView.setCompoundDrawables(locationIcon, null, null, null)
                titleText = context.getString(R.string.wsf_default_location).toUpperCase()
            }
        }

        // Only in debug mode is the channel id turned into text carrying debugSpan; otherwise it
        // is null.
        val channelIdSpan = channelId
                .takeIf { debug }
                ?.setSpan(debugSpan)

        // For example, a RESOLVED location in debug mode yields the uppercased current-location
        // label, then " - ", then the styled id. A MANAGED location with debug off yields null.
        currentTitleSpanBuilder = when {
            titleText != null && channelIdSpan != null -> {
                SpannableStringBuilder().append(titleText, " - ", channelIdSpan)
            }
            channelIdSpan != null -> {
                SpannableStringBuilder(channelIdSpan)
            }
            titleText != null -> {
                SpannableStringBuilder(titleText)
            }
            else -> {
                null
            }
        }

        currentTitleView.bindOrHide(currentTitleSpanBuilder) { text = it }
    }

    // The listener is told only for a new selection, not when an existing selection state is
    // reapplied.
    override fun setSelected(isSelected: Boolean, isNewSelection: Boolean) {
        this.isSelected = isSelected
        if (isNewSelection) {
            listener?.onLocationSelected()
        }
    }

    // The error text, if any, takes the description slot while the icon, temperature and timestamp
    // are cleared.
    override fun clearConditions(error: String?) {
        conditionIconView.setImageDrawable(null)
        temperatureView.text = null
        conditionDescriptionView.text = error
        timestampView.text = null
    }

    // The update time is shown as elapsed time. An alert takes precedence over normal conditions,
    // replacing both the icon, with the alert drawable, and the description text.
    override fun setConditions(updateTime: Long, description: String?, iconUrl: String?, alert: String?) {
        timestampView.text = DateUtils.formatElapsedTime(context.resources, updateTime)

        with(Picasso.get()) {
            if (alert != null) {
                load(R.drawable.wx_alert_icon).also {
                    conditionDescriptionView.text = alert
                }
            } else {
                load(iconUrl).also {
                    conditionDescriptionView.text = description
                }
            }
        }.into(conditionIconView)
    }

    // Formats the integer through the temperature format string resource.
    override fun setTemperature(temperature: Int) {
        temperatureView.text = context.getString(R.string.temperature_format, temperature)
    }

    // Holds the listener through WeakRef as well, so both the factory and each holder it creates
    // read it through the delegate.
    class Factory(listener: OnSelectedListener?, private val debug: Boolean) : ViewHolderFactory<WeatherLocationViewHolder> {
        private val listener: OnSelectedListener? by WeakRef<OnSelectedListener>(listener)

        override fun getViewHolderType(): Class<WeatherLocationViewHolder> {
            return WeatherLocationViewHolder::class.java
        }

        override fun createViewHolder(parent: ViewGroup): WeatherLocationViewHolder {
            // The row is inflated against the parent for layout parameters but not attached,
            // leaving the list to attach it.
            with(LayoutInflater.from(parent.context)) {
                return WeatherLocationViewHolder(
                        inflate(R.layout.wsf_condition_cell, parent, false),
                        listener,
                        debug
                )
            }
        }

    }

    // Called only when a row becomes a new selection.
    interface OnSelectedListener {
        fun onLocationSelected()
    }


}
