/*
 * Wraps a URI that a page asked the app to open.
 */
package com.obdaro.android.mln.web.signals

import android.content.Context
import android.content.Intent
import android.net.Uri

/** A link in the page to one of the app's screens (an mln:// uri), opened through the app's own link handling. */
class NavigationSignal(val uri: String) {
    /**
     * setPackage keeps the intent to this app's own activities, so no other app can take it.
     */
    fun getIntent(context: Context): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.packageName)
}
