/*
 * Records a tap on a related article as a generic Navigation event labelled "subcategory
 * name/label", and also as a Firebase content selection.
 */
package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.firebase.FirebaseEvents
import com.obdaro.mlndata.content.Subcategory

import org.threeten.bp.Instant

class RelatedArticleClickEvent(timestamp: Instant,
                               subcat: Subcategory,
                               label: String)
    : GenericRecordableEvent(timestamp, "Navigation", "Related Article Click", "${subcat.name}/$label"),
        FirebaseEvents.SelectContent {
    /**
     * The inherited eventLabel becomes the Firebase item id, which the Firebase recorder cuts to
     * at most 99 characters once it reaches 100.
     */
    override val contentId: String = eventLabel
    override val contentType: FirebaseEvents.SelectContent.Type = FirebaseEvents.SelectContent.Type.RELATED_ARTICLE
}
