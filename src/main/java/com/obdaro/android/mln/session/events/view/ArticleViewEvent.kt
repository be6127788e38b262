package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.chartbeat.ChartbeatArticleEvent
import com.obdaro.android.mln.session.firebase.FirebaseEvents
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen
import com.google.common.base.Optional

import org.threeten.bp.Instant

/**
 * One article shown: a screen and page view for Google, a content view for Firebase and an article
 * view for Chartbeat. The page name is the article's link when it has one.
 */
class ArticleViewEvent(timestamp: Instant,
                       private val categoryName: String,
                       private val subcategoryName: String,
                       private val guid: String,
                       override val title: String?,
                       override val link: String?,
                       override val author: String?)
    : ViewEvent(timestamp, TITLE), GoogleAnalyticsScreen, FirebaseEvents.ViewContent, ChartbeatArticleEvent {
    override val section: String = subcategoryName

    override fun getScreenName(): String = "$categoryName - $subcategoryName - $TITLE"
    override fun getScreenNameForAdmin(): Optional<String> = Optional.absent()
    override fun getPageName(): String = link ?: "$categoryName/$subcategoryName/$guid"
    override fun getPageTitle(): String = title ?: guid
    override fun getPageNameForAdmin(): Optional<String> = Optional.absent()

    override val contentType: FirebaseEvents.ViewContent.Type = FirebaseEvents.ViewContent.Type.ARTICLE
    override val contentId: String = guid
    override val contentName: String = title ?: guid
    override val contentCategory: String = "$categoryName - $subcategoryName"

    private companion object {
        const val TITLE = "Article Screen"
    }
}
