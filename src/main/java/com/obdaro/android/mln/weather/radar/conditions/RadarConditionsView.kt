/*
 * Builds a floating card with a location-select button and, when conditions are bound, a divider,
 * location name, weather icon and temperature. The constructor inflates the layout, tints it and
 * looks up each child, failing at once if one is missing. The divider's visibility decides whether
 * the details take part in sizing. onMeasure sizes the card from the button alone, or from the
 * button plus the wider of the name row and the icon-and-temperature row. onLayout then places the
 * children with one shared cursor, using the widths onMeasure stored. Clicks on the card and on
 * the button reach the listener as two separate events.
 */
package com.obdaro.android.mln.weather.radar.conditions

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.placeView
import com.ixrotor.android.mln.kotlin.extensions.resName
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.ixrotor.android.mln.views.utils.MeasureUtils
import com.squareup.picasso.Picasso
import kotlin.math.max

/**
 * The main screen's quick overview of weather conditions
 */
class RadarConditionsView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle), View.OnClickListener {
    /**
     * With no listener set, clicks are ignored.
     */
    var listener: ConditionsListener? by WeakRef(null)

    /** Button to select another location for the screen overview*/
    private val targetLocationView: ImageView

    /** Line separating the location and details */
    private val dividerView: View

    /** The quickview of the current weather conditions icon */
    private val conditionIconView: ImageView

    /** The name of the location the forecast is for */
    private val locationNameView: TextView

    /** The quickview temperature */
    private val temperatureView: TextView

    /**
     * Reused by every onLayout pass and reset at its start.
     */
    private val layoutCursor: Point

    private val theme: AppThemeTinter

    /**
     * Written by onMeasure and read by onLayout to arrange the two detail rows; both are zero when
     * the details are hidden.
     */
    private var locationWidth: Int = 0
    private var detailWidth: Int = 0
    private var buttonPadding: Int

    init {
        // The tinter is fetched first because the tinting calls below use it.
        theme = MobileLocalNews.getAppThemeTinter()
        // Inflating must come before the findViewById lookups; attachToRoot true makes the
        // inflated views children of this view.
        LayoutInflater.from(context).inflate(R.layout.view_radar_conditions, this, true)
        setBackgroundResource(R.drawable.drawable_floating_shadow)
        setOnClickListener(this)
        theme.tintForeground(this)

        // A missing view, or one of the wrong type, throws IllegalStateException naming the
        // resource.
        targetLocationView =
            findViewById<View>(R.id.select_location_icon) as? ImageView
                    ?: error("Unable to find view with id ${resources.getResourceEntryName(R.id.select_location_icon)} and type ${ImageView::class.java.simpleName}")

        targetLocationView.run {
            setColorFilter(theme.tintFilter())
            background = background?.let { theme.tintDrawable(it) }

            setOnClickListener(this@RadarConditionsView)
        }

        dividerView = findViewById<View>(R.id.divider)
                ?: error("Unable to find view with id ${resources.getResourceEntryName(R.id.divider)} and type ${View::class.java.simpleName}")
        conditionIconView =
                findViewById<View>(R.id.condition_icon) as? ImageView
                        ?: error("Unable to find view with id ${resources.getResourceEntryName(R.id.condition_icon)} and type ${ImageView::class.java.simpleName}")
        locationNameView =
                findViewById<View>(R.id.location_name) as? TextView
                        ?: error("Unable to find view with id ${resources.getResourceEntryName(R.id.location_name)} and type ${TextView::class.java.simpleName}")
        temperatureView =
                findViewById<View>(R.id.temperature) as? TextView
                        ?: error("Unable to find view with id ${resources.getResourceEntryName(R.id.temperature)} and type ${TextView::class.java.simpleName}")
        layoutCursor = Point()
        context.resources.let {
            // 16 dp in pixels, for example 48 at density 3.0. It is added on both sides of the
            // button in onMeasure and is the left start in onLayout.
            buttonPadding = (it.displayMetrics.density * 16).toInt()
        }
    }

    fun bindConditions(conditions: WeatherConditionsPresenter.CurrentConditions?) {
        val picasso = Picasso.get()
        // The divider's visibility set here later decides whether onMeasure and onLayout include
        // the detail views.
        dividerView.bindOrHide(conditions)
        if (
        conditionIconView.bindOrHide(conditions) {
            // Clears the old icon so it does not stay visible while the new URL loads.
            setImageDrawable(null)
            picasso.load(it.iconUrl).fit().centerInside().into(this)
        } == null) {
            // When bindOrHide returns null the icon gets no new load, so any Picasso request still
            // pending for it is cancelled.
            picasso.cancelRequest(conditionIconView)
        }
        locationNameView.bindOrHide(conditions) {
            text = it.name
        }
        temperatureView.bindOrHide(conditions) {
            text = context.getString(R.string.temperature, it.temperature)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // id is this view's own id, so a click on the card body reports a conditions click. A
            // null view or any other view falls through to the error branch and throws.
            id -> listener?.onConditionsClick()
            targetLocationView.id -> listener?.onSelectLocationClick()
            else -> error("Unknown view was clicked ${v.resName()}")
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each child is measured with the parent's specs and no used space, so sizes do not depend
        // on each other.
        measureChildWithMargins(targetLocationView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(dividerView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(locationNameView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(conditionIconView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(temperatureView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // For example, a 24 px button with no margins and buttonPadding 48 gives 24 + 96 = 120 px.
        val width = targetLocationView.measuredWidth + MeasureUtils.getMarginWidth(targetLocationView) + buttonPadding * 2

        // Height comes straight from the spec size, not from the children.
        val h = MeasureSpec.getSize(heightMeasureSpec)
        if (dividerView.visibility != View.GONE) {
            locationWidth = locationNameView.measuredWidth + MeasureUtils.getMarginWidth(locationNameView)
            detailWidth = conditionIconView.measuredWidth +
                    MeasureUtils.getMarginWidth(conditionIconView) +
                    temperatureView.measuredWidth +
                    MeasureUtils.getMarginWidth(temperatureView)
            // The details column is as wide as its wider row; for example, a name of 150 px and
            // icon plus temperature of 110 px give 150.
            val w = width +
                    dividerView.measuredWidth +
                    MeasureUtils.getMarginWidth(dividerView) +
                    max(locationWidth, detailWidth)
            setMeasuredDimension(w, h)
        } else {
            locationWidth = 0
            detailWidth = 0
            setMeasuredDimension(width, h)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Placement starts one buttonPadding in from the left edge, at the top padding.
        layoutCursor.set(buttonPadding, paddingTop)
        targetLocationView.placeView(layoutCursor)
        if (dividerView.visibility == View.VISIBLE) {
            layoutCursor.y = paddingTop
            dividerView.placeView(layoutCursor)
            // The second row starts below the name's height plus its vertical margins, measured
            // without the top padding.
            val detailsY = locationNameView.measuredHeight + MeasureUtils.getMarginHeight(locationNameView)
            // The wider row is placed first. In each branch, x is moved back by the narrower row's
            // stored width just before that row is placed.
            if (locationWidth > detailWidth) {
                layoutCursor.y = paddingTop
                locationNameView.placeView(layoutCursor)
                layoutCursor.x -= detailWidth
                conditionIconView.placeView(layoutCursor)
                layoutCursor.y = detailsY
                temperatureView.placeView(layoutCursor)
            } else {
                layoutCursor.y = detailsY
                conditionIconView.placeView(layoutCursor)
                layoutCursor.y = detailsY
                temperatureView.placeView(layoutCursor)
                layoutCursor.x -= locationWidth
                layoutCursor.y = paddingTop
                locationNameView.placeView(layoutCursor)
            }
        }
    }

    interface ConditionsListener {
        fun onConditionsClick()
        fun onSelectLocationClick()
    }
}
