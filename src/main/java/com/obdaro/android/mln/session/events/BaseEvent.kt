package com.obdaro.android.mln.session.events

import org.threeten.bp.Instant

abstract class BaseEvent(override val timestamp: Instant) : Event
