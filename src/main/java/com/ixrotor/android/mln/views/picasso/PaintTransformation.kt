/*
 * Redraws a bitmap through a Paint onto a new ARGB_8888 bitmap of equal size as a Picasso
 * transformation, so the paint's alpha and color filter end up in the output. The alpha and filter
 * properties read and write that Paint directly, and the companion factories build a Paint with
 * only one of them set. The key combines the filter's hash and the alpha.
 */
package com.ixrotor.android.mln.views.picasso

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

import com.squareup.picasso.Transformation

import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

/**
 * due to bitmap caching, transformations must not be stateful
 * however, sometimes we want bitmaps to have alpha, or a color filter. this
 * convenience class allows for those things, while retaining safe bitmap caching invariants
 */
class PaintTransformation(val paint: Paint): Transformation {
    var alpha: Int
        get() = paint.alpha
        set(value) { paint.alpha = value }

    var filter: ColorFilter
        get() = paint.colorFilter
        set(value) { paint.colorFilter = value }

    override fun key(): String = "${PaintTransformation::class.java.simpleName}-${paint.colorFilter?.hashCode()}-${paint.alpha}"

    override fun transform(source: Bitmap?): Bitmap {
        if (source == null) {
            throw IllegalStateException("Unable to transform null source bitmap")
        }

        val output = Bitmap.createBitmap( source.width, source.height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(output)
        canvas.drawBitmap(source, 0f, 0f, paint)
        // The source is recycled once its pixels are drawn into output.
        source.recycle()
        return output
    }

    companion object {
        /**
         * Clamps to the range 0 to 255, so 300 becomes 255 and -5 becomes 0.
         */
        @JvmStatic fun withAlpha(alpha: Int): PaintTransformation = PaintTransformation(paint = Paint().also { it.alpha = max(0, min(alpha, 0xFF)) })
        /**
         * A fraction is scaled to 0 to 255 and truncated: 0.5f gives 127.5, so 127.
         */
        @JvmStatic fun withAlpha(alpha: Float): PaintTransformation = withAlpha((alpha * 0xFF).toInt())
        @JvmStatic fun withFilter(filter: ColorFilter): PaintTransformation = PaintTransformation(paint = Paint().also { it.colorFilter = filter })
        @JvmStatic fun withFilter(color: Int, mode: PorterDuff.Mode): PaintTransformation = withFilter(PorterDuffColorFilter(color, mode))
    }
}
