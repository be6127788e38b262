/*
 * Holds the latest bitmap Picasso loads for one URI, resized to width by height and
 * center-cropped, and reports loads to a weakly held listener. Callers poll getImage with the
 * wanted URI: a new URI clears the bitmap and starts a request into this target, while the same
 * URI returns whatever has arrived so far, possibly null. cancel drops the request and both
 * fields, so the next getImage call loads again.
 */
package com.ixrotor.android.mln.views.picasso

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import timber.log.Timber

class PicassoCachingTarget(listener: Listener, val width: Int, val height: Int): Target {
    interface Listener {
        fun onImageUpdate(uri: String?, bitmap: Bitmap?)
    }

    /**
     * Held weakly, so it can read null later and callbacks are then skipped.
     */
    private val listener: Listener? by WeakRef(listener)

    var uri: String? = null
    var bitmap: Bitmap? = null

    fun cancel() {
        Timber.e("canceling image request")
        Picasso.get().cancelRequest(this)
        bitmap = null
        uri = null
    }

    /**
     * indicates the current image is invalid and new one should be associated with the provided uri to this bitmap ref
     */
    fun getImage(uri: String?): Bitmap? {
        if (this.uri != uri) {
            this.uri = uri
            bitmap = null
            Timber.e("Attempting to get image for uri $uri")
            // A null URI only clears the state and starts no request.
            uri?.let { u ->
                Picasso.get()
                    .load(u)
                    .resize(width, height)
                    .centerCrop()
                    .noPlaceholder()
                    .into(this)
            }
        }

        return bitmap
    }

    override fun onBitmapFailed(error: Exception, errorDrawable: Drawable?) {
        Timber.e(error,"failed to load bitmap into caching target")
        val hadBitmap = bitmap != null
        bitmap = null

        // The listener hears of a failure only when a bitmap was set before it.
        if (hadBitmap) {
            listener?.onImageUpdate(uri, null)
        }
    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        this.bitmap = bitmap
        listener?.onImageUpdate(uri, bitmap)
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
}
