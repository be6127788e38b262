/*
 * Marks the end of Comscore video playback, and its Impl carries nothing beyond the timestamp it
 * passes to BaseEvent.
 */
package com.obdaro.android.mln.session.comscore

import com.obdaro.android.mln.session.events.BaseEvent

import org.threeten.bp.Instant

interface ComscoreVideoStopEvent {
    class Impl(timestamp: Instant) : BaseEvent(timestamp), ComscoreVideoStopEvent
}
