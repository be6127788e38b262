/*
 * Reports how far a reader scrolled an article to both Google Analytics and Firebase. One label,
 * built from the subcategory's displayable name and the article name, serves as the GA event label
 * and as the Firebase item id. The scroll count serves as the GA event value and as the Firebase
 * scroll distance.
 */
package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.firebase.FirebaseEvents
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent
import com.obdaro.mlndata.content.SubcategoryType
import com.google.common.base.Optional

import org.threeten.bp.Instant

class ArticleScrollEvent(timestamp: Instant,
                         type: SubcategoryType,
                         name: String,
                         private val scrollCount: Long)
    : ViewEvent(timestamp, "Scrollable Article"), GoogleAnalyticsEvent, FirebaseEvents.ScrollContent {
    /**
     * For example, name "Recap" gives "<displayable name of type>/Recap".
     */
    private val label: String = "${SubcategoryType.getDisplayableName(type)}/$name"
    override fun getEventAction(): String = "Scrolled Article"
    override fun getEventCategory(): String = "Navigation"
    override fun getEventLabel(): String = label
    /**
     * The value is always present, so GA receives it even when the count is zero.
     */
    override fun getEventValue(): Optional<Long> = Optional.of(scrollCount)
    override val contentId: String = label
    override val contentType: FirebaseEvents.ScrollContent.Type = FirebaseEvents.ScrollContent.Type.ARTICLE
    override val distance: Long = scrollCount
}
