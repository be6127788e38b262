package com.obdaro.android.mln.session.quantcast.analytics

/**
 * An event that can describe where in the app the user is.
 */
interface QuantcastEvent {
    val navigationContextString: String
}
