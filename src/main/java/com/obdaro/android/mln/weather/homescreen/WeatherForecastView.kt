/*
 * Lays out one row of equal-width day cells, one per forecast entry, showing only as many as fit
 * the measured width. setForecastData copies the list and syncs the attached cells. onMeasure
 * measures those cells and works out how many fit and how much width is left over. onLayout
 * spreads the fitting cells across the row and, when the fitting count disagrees with the attached
 * count, posts another sync. Cells removed from the row go to a scrap list and are reused before
 * new ones are inflated.
 */
package com.obdaro.android.mln.weather.homescreen

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obdaro.android.mln.R
import com.obdaro.android.mln.kotlin.immutableCopy
import com.obdaro.android.mln.weather.WeatherUtils
import com.ixrotor.android.mln.views.utils.MeasureUtils
import com.squareup.picasso.Picasso
import kotlin.properties.Delegates

class WeatherForecastView @JvmOverloads constructor(
        context: Context,
        attrSet: AttributeSet? = null,
        defStyle: Int = 0
) : ViewGroup(context, attrSet, defStyle) {

    /**
     * Holds one inflated day cell, its child views, and the size cached by computeBounds for
     * onMeasure to read.
     */
    internal class DayView(inflater: LayoutInflater, container: ViewGroup) {

        val rootView: ConstraintLayout = inflater.inflate(R.layout.weather_widget_day_view, container, false) as ConstraintLayout
        val title: TextView = rootView.findViewOrThrow(R.id.date_text)
        val icon: ImageView = rootView.findViewOrThrow(R.id.weather_icon)
        val temp: TextView = rootView.findViewOrThrow(R.id.temp_text)

        var measuredWidth: Int = 0
            private set
        var measuredHeight: Int = 0
            private set

        /**
         * The root's visibility is touched only when the value actually flips.
         */
        var isVisible: Boolean by Delegates.observable(true) { _, old, new ->
            if (old != new) {
                rootView.visibility = if (new) View.VISIBLE else View.GONE
            }
        }

        // Looks up a child view of the expected type, failing loudly if it is missing
        private inline fun <reified T : View> View.findViewOrThrow(id: Int): T =
                findViewById<View>(id) as? T ?: throw IllegalStateException(
                        "Unable to find view with id " + resources.getResourceEntryName(id) +
                                " and type " + T::class.java.simpleName)

        fun attachTo(parent: ViewGroup) {
            parent.addView(rootView)
        }

        fun detachFrom(parent: ViewGroup) {
            parent.removeView(rootView)
        }

        fun bind(forecast: WeatherWidgetData.Forecast) {
            title.text = forecast.dayOfWeek
            title.contentDescription = WeatherUtils.getFullDayNameFromThreeLetterName(forecast.dayOfWeek)
            temp.text = temp.resources.getString(R.string.temperature_format, forecast.temperature)
            Picasso.get().load(forecast.iconUrl).fit().centerInside().into(icon)
        }

        /**
         * Must run after measureChild so that the root's measured size is current.
         */
        fun computeBounds() {
            measuredWidth = rootView.measuredWidth.coerceAtLeast(0)
            measuredHeight = rootView.measuredHeight + 0
        }

        fun layout(container: Rect, cursor: Rect) {
            // Centres the child's measured size inside container and writes the result into
            // cursor, which then gives the child's bounds.
            Gravity.apply(
                    Gravity.CENTER,
                    rootView.measuredWidth,
                    rootView.measuredHeight,
                    container,
                    cursor
                         )
            rootView.layout(cursor.left, cursor.top, cursor.right, cursor.bottom)
        }

    }
    /**
     * Smallest gap, in pixels, allowed between two cells when counting how many fit.
     */
    private val minCellPadding = context.resources.getDimension(R.dimen.weather_forecast_inner_padding).toInt()
    private var forecastData: List<WeatherWidgetData.Forecast> = emptyList()

    private val attachedViews = mutableListOf<DayView>()
    private val scrapViews = mutableListOf<DayView>()

    private var viewMaxWidth = 0
    /**
     * Stays 0 until the first measure, so setForecastData attaches no cells before onMeasure has
     * run.
     */
    private var maxAttachedViews = 0
    private var internalPadding = 0

    /**
     * These frames are reused on every layout pass rather than allocated each time.
     */
    private val childFrame = Rect()
    private val layoutFrame = Rect()

    fun setForecastData(data: List<WeatherWidgetData.Forecast>) {
        forecastData = data.immutableCopy()
        syncAttachedViews()
    }

    private fun syncAttachedViews() {
        val totalNeeded = Math.min(maxAttachedViews, forecastData.size)

        // Surplus cells come off the front of the list and go to scrap. The cells that stay are
        // rebound by position below, so the data each one shows is still correct.
        while (attachedViews.size > totalNeeded) {
            val scrapView = attachedViews.removeAt(0)
            scrapView.detachFrom(this)
            scrapViews += scrapView
        }
        while (attachedViews.size < totalNeeded && scrapViews.isNotEmpty()) {
            val scrapView = scrapViews.removeAt(0)
            scrapView.attachTo(this)
            attachedViews += scrapView
        }
        // The inflater is lazy, so it is looked up only when a new cell must be inflated.
        val inflater by lazy { LayoutInflater.from(context) }
        while (attachedViews.size < totalNeeded) {
            val view = DayView(inflater, this).also {
                it.attachTo(this)
            }
            attachedViews += view
        }

        // Once the row holds as many cells as fit, the spare cells are dropped.
        if (attachedViews.size == maxAttachedViews && scrapViews.isNotEmpty()) {
            scrapViews.clear()
        }

        // Cell i always shows forecastData[i], so the earliest entries are the ones on screen.
        attachedViews.forEachIndexed { idx, view ->
            view.bind(forecastData[idx])
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is the sum of the cell widths and height is the tallest cell; padding is added to
        // both before clamping to the specs.
        var contentWidth = 0
        var contentHeight = 0
        var maxChildWidth = 0

        attachedViews.forEach {
            this.measureChild(it.rootView, widthMeasureSpec, heightMeasureSpec)
            it.computeBounds()

            contentWidth += it.measuredWidth
            maxChildWidth = Math.max(maxChildWidth, it.measuredWidth)
            contentHeight = Math.max(contentHeight, it.measuredHeight)
        }

        contentWidth += paddingLeft + paddingRight
        contentHeight += paddingTop + paddingBottom

        val finalWidth = MeasureUtils.clampToSpec(contentWidth, widthMeasureSpec)
        val finalHeight = MeasureUtils.clampToSpec(contentHeight, heightMeasureSpec)

        val innerSpace = finalWidth - paddingLeft - paddingRight

        viewMaxWidth = maxChildWidth
        // Fit as many cells as possible while leaving at least minCellPadding between them
        maxAttachedViews = if (maxChildWidth == 0) 1 else {
            // With no attached cells, maxChildWidth is 0 and the count is 1, so the first layout
            // posts a sync that attaches one cell, and the next measure uses that cell's width.
            // Example: innerSpace 255, widest cell 80, minCellPadding 10 gives 3 cells with
            // remainder 15. That is below the 20 needed for two gaps, so the count drops to 2.
            val maxFitCount = innerSpace / maxChildWidth
            val remainder = innerSpace % maxChildWidth
            val fitCount = if (remainder >= (maxFitCount - 1) * minCellPadding) {
                maxFitCount
            } else {
                maxFitCount - 1
            }
            fitCount
        }

        // This is the width left once the fitting cells are placed, for example 255 - 2 * 80 = 95.
        // onLayout splits it into the gaps between cells.
        val totalLeftoverWidth = innerSpace - maxAttachedViews * viewMaxWidth

        internalPadding = totalLeftoverWidth

        setMeasuredDimension(finalWidth, finalHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // attachedViews can exceed the fitting count until the posted sync runs; the extra cells
        // are hidden rather than laid out.
        val actualAttachedViewCount = Math.min(attachedViews.size, maxAttachedViews)
        // The leftover width is shared among the gaps between cells: 3 cells with 60 left over get
        // 30 per gap. With a single cell the divisor is 1, and no gap follows it.
        val divisor = if (actualAttachedViewCount > 1) actualAttachedViewCount - 1 else 1
        val padding = internalPadding / divisor

        childFrame.set(paddingLeft, paddingTop, viewMaxWidth, paddingTop + (measuredHeight - paddingBottom))

        attachedViews.forEachIndexed { idx, view ->
            if (idx < actualAttachedViewCount) {
                view.isVisible = true
                view.layout(childFrame, layoutFrame)
                // Moves the frame right by one cell width plus one gap, ready for the next cell.
                childFrame.offset(viewMaxWidth + padding, 0)
            } else {
                view.isVisible = false
            }
        }

        // The number of cells that fit may have changed; resync outside of the layout pass
        val attachedViewsNeeded = Math.min(maxAttachedViews, forecastData.size)
        if (attachedViews.size != attachedViewsNeeded) {
            // The posted sync's addView and removeView calls request a new layout, so the row
            // settles after one more measure and layout pass.
            post { syncAttachedViews() }
        }
    }
}
