/*
 * Carries the content type and string data for the start of a Comscore video. Impl makes a
 * timestamped BaseEvent match this interface by returning its constructor arguments from the
 * overridden properties.
 */
package com.obdaro.android.mln.session.comscore

import com.obdaro.android.mln.session.events.BaseEvent

import org.threeten.bp.Instant

interface ComscoreVideoStartEvent {
    val type: ComscoreEventRecorder.ComscoreContentType
    val data:  Map<String, String>

    class Impl(timestamp: Instant,
               val contentType: ComscoreEventRecorder.ComscoreContentType,
               val dataMap: Map<String, String>)
        : BaseEvent(timestamp), ComscoreVideoStartEvent {
        override val type: ComscoreEventRecorder.ComscoreContentType
            get() = contentType
        override val data: Map<String, String>
            get() = dataMap
    }
}
