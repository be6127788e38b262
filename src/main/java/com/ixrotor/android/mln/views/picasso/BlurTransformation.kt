/*
 * Scales a bitmap by one factor on both axes as a Picasso transformation, returning the scaled
 * bitmap and recycling the source whenever a separate bitmap was produced.
 */
package com.ixrotor.android.mln.views.picasso

import android.graphics.Bitmap
import android.graphics.Matrix

import com.squareup.picasso.Transformation

class BlurTransformation(private val radius: Float, private val scale: Float): Transformation {

    private fun configBitmap(bitmap: Bitmap, config: Bitmap.Config): Bitmap  {
        return if (bitmap.config != config) {
            bitmap.copy(config, true).also { bitmap.recycle() }
        } else {
            bitmap
        }
    }

    override fun transform(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        val resized = Bitmap.createBitmap(source, 0, 0, width, height, matrix, false)

        // createBitmap can hand back the source itself, for instance at scale 1, so the source is
        // recycled only when a distinct bitmap is returned.
        if (resized != source) {
            source.recycle()
        }
        return resized
    }

    override fun key() = "${BlurTransformation::class.java.simpleName}-$radius-$scale-${Math.random()}"
}
