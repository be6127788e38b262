/*
 * Small helpers for Android views and resources: reading styled attributes with recycling ensured,
 * loading drawables that must exist, checking whether a notification channel is blocked, setting
 * up article WebViews, telling whether a fragment is the one on screen, and interpolating within
 * an int range. The @JvmName twins only delegate, giving Java callers plain static-style names.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Reads the styled attributes of this set into body and recycles them afterwards.
 */
fun <T> AttributeSet?.styledAttributes(context: Context, attrs: IntArray, body: TypedArray.() -> T): T {
    val typedArray = context.obtainStyledAttributes(this, attrs)
    // recycle runs in finally, so the array goes back even when body throws. body must not keep
    // the TypedArray after it returns.
    try {
        return typedArray.body()
    } finally {
        typedArray.recycle()
    }
}

@JvmName("styledAttributesOf")
fun <T> styledAttributes(set: AttributeSet?, context: Context, attrs: IntArray, body: TypedArray.() -> T): T =
    set.styledAttributes(context, attrs, body)

/**
 * Fails with the resource name instead of returning null. getResourceName itself throws
 * NotFoundException when the id is unknown.
 */
fun Context.findDrawable(@DrawableRes id: Int): Drawable =
    ContextCompat.getDrawable(this, id) ?: throw Resources.NotFoundException("No drawable ${resources.getResourceName(id)}")

@JvmName("findDrawableOf")
fun findDrawable(context: Context, @DrawableRes id: Int) = context.findDrawable(id)

/**
 * A channel not created yet counts as enabled; only the user's blocking disables it.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun NotificationManager.isChannelEnabled(channelId: String) =
    getNotificationChannel(channelId)?.importance != NotificationManager.IMPORTANCE_NONE

/**
 * Settings for article and landing page bodies: scripts, DOM storage and the cache directory
 * created (the platform's WebView keeps its own cache since app caches were removed).
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.articleConfig(cacheDir: File) {
    // Creates the directory and any missing parents, and leaves an existing one as it is.
    cacheDir.mkdirs()
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.databaseEnabled = true
}

/**
 * The fragment the user sees: resumed and not an off-screen page whose menu is hidden.
 */
val Fragment.isActiveFragment get() = isResumed && isMenuVisible

/**
 * Function forms of the property for callers that need a method; both only read isActiveFragment.
 */
@JvmName("isActiveFragmentOf")
fun Fragment.isActiveFragment() = isActiveFragment

@JvmName("isActiveFragmentOfFragment")
fun isActiveFragment(fragment: Fragment) = fragment.isActiveFragment

/** The value at fraction of the way from first to last, e.g. (0..100, 0.3f) gives 30. */
fun valueAt(range: IntRange, fraction: Float) = range.first + ((range.last - range.first) * fraction).toInt()
