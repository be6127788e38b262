/*
 * Shows a MapView inside an oval. The clip path is rebuilt on each layout from the current size,
 * and the children's drawing is clipped to it. The map's overlay layouts are then drawn a second
 * time, unclipped, on top.
 */
package com.obdaro.android.mln.app.onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView

class CircleMapView : MapView {

    private val roundPath = Path()
    private val rect = RectF()

    constructor(context: Context, options: GoogleMapOptions) : super(context, options)
    constructor(context: Context): this(context, GoogleMapOptions())

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        rect.apply {
            set(0f, 0f, width.toFloat(), height.toFloat())
        }
        roundPath.apply {
            reset()
            // Corner radii of half the width and half the height turn the rectangle into an
            // ellipse, so a 200x200 view gets radii of 100 and 100, which is a full circle.
            addRoundRect(rect, width / 2f, height / 2f, Path.Direction.CW)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save().also { state ->
            canvas.clipPath(roundPath)

            super.dispatchDraw(canvas)

            canvas.restoreToCount(state)
        }

        // Draw the map's overlay layouts again without the circular clip
        (getChildAt(0) as? FrameLayout)?.apply {
            (getChildAt(1) as? RelativeLayout)?.draw(canvas)
            (getChildAt(2) as? RelativeLayout)?.draw(canvas)
        }
    }
}
