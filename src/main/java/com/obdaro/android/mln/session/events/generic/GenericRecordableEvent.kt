package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.events.BaseEvent
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent
import com.google.common.base.Optional

import org.threeten.bp.Instant

/**
 * An analytics event given by its category, action and label; it carries no value.
 */
open class GenericRecordableEvent(timestamp: Instant,
                                  private val category: String,
                                  private val action: String,
                                  private val label: String)
    : BaseEvent(timestamp), GoogleAnalyticsEvent {
    override fun getEventCategory(): String = category
    override fun getEventAction(): String = action
    override fun getEventLabel(): String = label
    override fun getEventValue(): Optional<Long> = Optional.absent()

    companion object {
        /**
         * For events named from outside, such as a page's signal; a missing part becomes "".
         */
        fun create(timestamp: Instant, category: String?, action: String?, label: String?) =
                GenericRecordableEvent(timestamp, category.orEmpty(), action.orEmpty(), label.orEmpty())
    }
}
