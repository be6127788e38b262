package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.firebase.FirebaseEvents

import org.threeten.bp.Instant

/**
 * A category opened from a list; the category name is the label and the Firebase content id.
 */
class CategoryOpenEvent(timestamp: Instant, categoryName: String)
    : GenericRecordableEvent(timestamp, "Navigation", "Category Open", categoryName),
        FirebaseEvents.SelectContent {
    override val contentId: String = categoryName
    override val contentType: FirebaseEvents.SelectContent.Type = FirebaseEvents.SelectContent.Type.CATEGORY
}
