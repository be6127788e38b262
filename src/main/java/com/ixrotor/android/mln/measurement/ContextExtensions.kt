/*
 * Reads device and app facts for measurement: the primary locale, the app version and label, and
 * the screen size in density-independent pixels. Each value is read fresh on every call.
 */
package com.ixrotor.android.mln.measurement

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.Locale

/**
 * From Android N on, the configuration holds a locale list, and its first entry is the primary
 * locale.
 */
fun Context.getCurrentLocale(): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) resources.configuration.locales[0]
    else @Suppress("DEPRECATION") resources.configuration.locale

/** The versionName, or "" when the package has none. */
val Context.appVersion: String
    get() = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

val Context.appName: String
    get() = applicationInfo.loadLabel(packageManager).toString()

/** Screen size in dp as "widthxheight", e.g. "360x640". */
val WindowManager.dpResolution: String
    get() = DisplayMetrics().let {
        // Dividing by density and then calling toInt truncates, so at density 3.0 both 1080 px and
        // 1081 px give 360.
        @Suppress("DEPRECATION") defaultDisplay.getMetrics(it)
        "${(it.widthPixels / it.density).toInt()}x${(it.heightPixels / it.density).toInt()}"
    }
