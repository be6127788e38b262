/*
 * Draws a solid colour layer with a transparent circular hole, used as a mask over other content.
 * Each bounds change rebuilds an offscreen bitmap of the new size; draw only copies that bitmap,
 * applying the alpha and colour filter set on its paint.
 */
package com.obdaro.android.mln.app.onboarding.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable

class CircleMaskDrawable(private val maskColor: Int) : Drawable() {
    private var bitmap: Bitmap? = null
    private val paint = Paint()
    /**
     * CLEAR mode makes every pixel it touches fully transparent, which cuts the hole.
     */
    private val eraser: Paint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        color = Color.TRANSPARENT
    }

    fun clear() {
        bitmap?.recycle()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        bitmap?.recycle()
        val newBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        bitmap = newBitmap

        canvas.drawColor(maskColor)
        // Radius is half the height, so 300x200 bounds give a 100px circle at (150,100) with mask
        // left on both sides.
        canvas.drawCircle(bounds.centerX().toFloat(), bounds.centerY().toFloat(), bounds.height() / 2f, eraser)
    }

    override fun draw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, paint) }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun getOpacity(): Int {
        return paint.alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }
}
