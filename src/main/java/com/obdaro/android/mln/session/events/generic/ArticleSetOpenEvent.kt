package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.chartbeat.ChartbeatNavigationEvent
import com.obdaro.android.mln.session.firebase.FirebaseEvents

import org.threeten.bp.Instant

/**
 * A subcategory's articles opened; the label reads "Category/Subcategory", and Chartbeat sees the
 * section path.
 */
class ArticleSetOpenEvent(timestamp: Instant, override val categoryName: String, override val subcategoryName: String)
    : GenericRecordableEvent(timestamp, "Navigation", "Article Set Open", "$categoryName/$subcategoryName"),
        FirebaseEvents.SelectContent, ChartbeatNavigationEvent {
    override val contentId: String = "$categoryName/$subcategoryName"
    override val contentType: FirebaseEvents.SelectContent.Type = FirebaseEvents.SelectContent.Type.SUBCATEGORY
}
