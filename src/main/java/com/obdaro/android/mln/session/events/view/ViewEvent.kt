package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.events.BaseEvent

import org.threeten.bp.Instant

/**
 * An event from a screen, named by the screen's title.
 */
abstract class ViewEvent(timestamp: Instant, val screenTitle: String) : BaseEvent(timestamp)
