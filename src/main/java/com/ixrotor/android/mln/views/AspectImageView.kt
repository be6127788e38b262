/*
 * Image view that loads its picture with Picasso and, when a ratio is set, sizes its height from
 * the measured width.
 */
package com.ixrotor.android.mln.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.ixrotor.android.mln.views.utils.MeasureUtils
import com.squareup.picasso.Picasso

/**
 * Image view whose height follows its width by the ratio (height / width) of the image it loads;
 * without a ratio it measures as a plain image view.
 */
class AspectImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    AppCompatImageView(context, attributeSet) {

    private var ratio: Float? = null

    fun loadImage(url: String?, ratio: Float?) {
        // Layout is requested only when the ratio changes, so rebinding with the same ratio only
        // reloads the image.
        if (this.ratio != ratio) {
            this.ratio = ratio
            requestLayout()
        }
        Picasso.get().load(url).into(this)
    }

    fun clearImage() {
        Picasso.get().cancelRequest(this)
        setImageDrawable(null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val ratio = ratio ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // For example, width 400 with ratio 0.5 asks for a height of 200, which clampToSpec then
        // fits to the height spec.
        setMeasuredDimension(width, MeasureUtils.clampToSpec((width * ratio).toInt(), heightMeasureSpec))
    }
}
