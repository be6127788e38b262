/*
 * Forwards app events to the Chartbeat tracker, which is configured once at construction with the
 * account and domain. Article events become page views with optional sections and authors.
 * Navigation events become page views whose URL is built from the domain and a category path.
 * While an activity that watches interactions is resumed, one shared listener reports each user
 * interaction, and pausing the activity removes it.
 */
package com.obdaro.android.mln.session.chartbeat

import android.app.Activity
import android.content.Context

import com.chartbeat.androidsdk.Tracker
import com.obdaro.android.mln.application.InteractionWatchingActivity
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

class ChartbeatAnalyticRecorder constructor(
        context: Context,
        accountId: String,
        private val domain: String
) : BaseEventRecorder() {

    /**
     * Held through WeakRef, so when it reads null, article and navigation views are skipped
     * without any error.
     */
    private var contextRef: Context? by WeakRef()
    private val listener = ChartbeatInteractionListener()

    init {
        contextRef = context.applicationContext
        Tracker.setupTracker(accountId, domain, context.applicationContext)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        (activity as? InteractionWatchingActivity)?.addInteractionListener(listener)
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        (activity as? InteractionWatchingActivity)?.removeInteractionListener(listener)
    }

    override fun onEvent(event: Event) {
        when (event) {
            is ChartbeatArticleEvent -> {
                contextRef?.let { context ->
                    val artUrl = event.link
                    val artTitle = event.title

                    // A view needs both link and title, and sections and authors are set only
                    // after a view has been tracked.
                    if (artUrl != null && artTitle != null) {
                        Tracker.trackView(context, artUrl, artTitle)
                        event.section?.let { Tracker.setSections(it) }
                        event.author?.let { Tracker.setAuthors(it) }
                    }
                }
            }
            is ChartbeatNavigationEvent -> {
                // For example, category "Local News" and subcategory "High Schools" with domain d
                // give url "d/local-news/high-schools/" and title "High Schools".
                val categoryString = event.categoryName?.toLowerCase()?.replace(" ", "-")
                val subcategoryName = event.subcategoryName
                val subCatString = subcategoryName?.toLowerCase()?.replace(" ", "-")

                val url: String
                val title: String
                // If either the category or the subcategory is null, the view falls back to the
                // domain root titled "Homepage".
                if (categoryString != null && subcategoryName != null) {
                    url = "$domain/$categoryString/$subCatString/"
                    title = subcategoryName
                } else {
                    url = "$domain/"
                    title = "Homepage"
                }
                contextRef?.let { Tracker.trackView(it, url, title) }
            }
        }
    }

    /**
     * A nested class rather than an inner one, so the listener keeps no reference to the recorder.
     */
    class ChartbeatInteractionListener : InteractionWatchingActivity.InteractionListener {
        override fun onUserInteraction() {
            Tracker.userInteracted()
        }
    }
}
