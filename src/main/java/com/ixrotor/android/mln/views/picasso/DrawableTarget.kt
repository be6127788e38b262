package com.ixrotor.android.mln.views.picasso

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import timber.log.Timber

/**
 * Routes all three Picasso callbacks into one drawable callback, which may receive null for the
 * placeholder or error image.
 */
class DrawableTarget(val resources: Resources, val onDrawable: (Drawable?) -> Unit) : Target {
    /**
     * Callback before the image loading has started
     *
     * @param placeHolderDrawable Loaded [.placeHolder] while the image is loading,
     *                            may be null
     */
    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        // The placeholder is passed as is, so the receiver sees null when no placeholder was
        // configured.
        onDrawable(placeHolderDrawable)
    }

    /**
     * Callback when an image has failed to load.
     * <br></br>
     * This is useful for setting a fallback image.
     *
     * @param error         The cause of the failure, useful for debugging and logging.
     * @param errorDrawable Loaded error image, or error image placeholder.
     */
    override fun onBitmapFailed(error: Exception, errorDrawable: Drawable?) {
        Timber.e(error, "Failed to load bitmap for streaming audio view")
        // The error image goes through the same callback so the receiver can show it in place of
        // the loaded image.
        onDrawable(errorDrawable)
    }

    /**
     * Callback when an image has been successfully loaded.
     * <br></br>
     * You must not recycle the bitmap.
     *
     * @param bitmap The loaded [android.graphics.Bitmap]
     * @param from   relative to image load this bitmap originated - Useful for crossfading a
     * [android.widget.ImageView] that will be populated with this image.
     */
    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        // The drawable wraps the loaded bitmap, which Picasso still owns, so the receiver must not
        // recycle it.
        onDrawable(BitmapDrawable(resources, bitmap))
    }
}
