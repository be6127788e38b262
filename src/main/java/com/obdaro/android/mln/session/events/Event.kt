package com.obdaro.android.mln.session.events

import org.threeten.bp.Instant

/**
 * Anything recorded through the session; each recorder picks the event interfaces it knows.
 */
interface Event {
    val timestamp: Instant
}
