/*
 * Image view that loads with Picasso and places the picture through its own image matrix. The
 * setters store ratio, gravity and preview percent, and updateCrop rebuilds the matrix whenever
 * the frame, the drawable or the percent changes, so the crop follows both layout and loading.
 */
package com.ixrotor.android.mln.views

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatImageView
import com.ixrotor.android.mln.views.utils.MeasureUtils
import com.squareup.picasso.Picasso
import kotlin.math.max

/**
 * Image view sized by a ratio (height / width) that fills itself with the image, cropping what
 * does not fit on the side the gravity leaves out. While the article shows as a card
 * (preview percent 1) the crop is centred vertically; as it opens (percent 0) it follows the gravity.
 */
class CropImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    AppCompatImageView(context, attributeSet) {

    private var ratio = 0f
    private var gravity = Gravity.CENTER
    private var previewPercent = 0f

    init {
        // The matrix set in updateCrop only takes effect with the MATRIX scale type.
        scaleType = ScaleType.MATRIX
    }

    /**
     * The new gravity is used at the next updateCrop, which runs when Picasso sets the drawable.
     */
    fun loadImage(url: String?, ratio: Float, gravity: Int = Gravity.CENTER) {
        this.gravity = gravity
        if (this.ratio != ratio) {
            this.ratio = ratio
            requestLayout()
        }
        Picasso.get().load(url).into(this)
    }

    fun setPreviewPercent(percent: Float) {
        previewPercent = percent
        updateCrop()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A ratio of 0 or less, the default, measures as a plain image view.
        if (ratio <= 0f) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, MeasureUtils.clampToSpec((width * ratio).toInt(), heightMeasureSpec))
    }

    /**
     * Crops again after every frame change, because the scale depends on the view size.
     */
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean = super.setFrame(l, t, r, b).also { updateCrop() }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateCrop()
    }

    private fun updateCrop() {
        val image = drawable ?: return
        val imageWidth = image.intrinsicWidth
        val imageHeight = image.intrinsicHeight
        // Skips drawables without an intrinsic size and views that are not laid out yet.
        if (imageWidth <= 0 || imageHeight <= 0 || width == 0 || height == 0) return
        // The larger scale fills both sides. A 200×100 image in a 100×100 view takes max(0.5, 1.0)
        // = 1.0 and overflows by 100 px across.
        val scale = max(width / imageWidth.toFloat(), height / imageHeight.toFloat())
        val alignX = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.LEFT -> 0f
            Gravity.RIGHT -> 1f
            else -> .5f
        }
        // Blended toward the centre by previewPercent; for example, bottom gravity (1) at percent
        // 0.5 gives 0.75.
        val alignY = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> 0f
            Gravity.BOTTOM -> 1f
            else -> .5f
        }.let { it + (.5f - it) * previewPercent }
        imageMatrix = Matrix().apply {
            setScale(scale, scale)
            // Offsets are zero or negative, so the alignment decides where the overflow is cut.
            // With 100 px of overflow and alignX 0.5, the image shifts by -50 px and 50 px is cut
            // from each side.
            postTranslate((width - imageWidth * scale) * alignX, (height - imageHeight * scale) * alignY)
        }
    }
}
