/*
 * Forwards app events to a group of Google Analytics trackers built from a JSON configuration. The
 * constructor parses the configuration into a TrackerGroup and swaps in an EmptyTrackerGroup when
 * no tracker has a usable id, so trackerGroup is not null once construction ends. attach and
 * startSession both go through setup, which obtains the GoogleAnalytics instance once and asks the
 * group to rebuild its trackers; only startSession asks for a new session. onEvent then turns
 * screen events into a view hit plus a page hit, and analytics events into an event hit, on the
 * group's trackers.
 */
package com.obdaro.android.mln.session.google.measurement

import android.content.Context

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.session.ReadableSessionInfo
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen
import com.obdaro.android.mln.session.google.TrackerConfig
import com.obdaro.android.tools.data.DataUtils
import com.ixrotor.android.mln.measurement.GoogleAnalytics

import timber.log.Timber

/**
 * Google Measurements event recorder, records events to GA based on configuration.
 */
class GoogleMeasurementRecorder(configJson: String, clientId: String, mIsAdmin: Boolean) : BaseEventRecorder() {

    /**
     * When true, onEvent combines the admin-specific screen and page names with the regular ones
     * instead of using the regular names alone.
     */
    private val mIsAdmin: Boolean
    private var clientId: String

    private var trackerGroup: TrackerGroup? = null

    private var infomakerGA: GoogleAnalytics? = null

    init {
        this.clientId = clientId
        this.mIsAdmin = mIsAdmin
        // A malformed configuration is not tolerated: the parse error is rethrown, so construction
        // itself fails.
        try {
            trackerGroup = DataUtils.gson().fromJson(configJson, TrackerGroup::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            throw RuntimeException(e)
        }

        // figure out if we need to announce no trackers
        if (null != trackerGroup) {
            val trackerConfigs = trackerGroup!!.trackerConfigs

            // Used only to decide whether any config has a non-blank tracker id; the group keeps
            // its full config list either way.
            val validTrackers = ArrayList<TrackerConfig?>()
            //filter for null or blank tracker Ids
            for (config in trackerConfigs) {
                if (!config.trackerId.isNullOrBlank()) {
                    validTrackers.add(config)
                }
            }

            if (validTrackers.isEmpty()) {
                Timber.d(" Found no valid trackers, preventing group start")
                trackerGroup = null
            }
        }

        // Replacing null with the empty group lets onEvent stop early through isEmpty.
        if (trackerGroup == null) {
            Timber.d("Did not find any Google Analytics trackers.")
            trackerGroup = TrackerGroup.EmptyTrackerGroup()
        }
    }

    override fun attach(context: Context, appName: String, appVersion: String) {
        setup(context, appName, appVersion, clientId, false)
    }

    override fun startSession(context: Context, appName: String, appVersion: String, info: ReadableSessionInfo) {
        setup(context, appName, appVersion, clientId, true)
    }

    override fun onEvent(event: Event) {
        val trackerGroup = this.trackerGroup ?: return
        if (trackerGroup.isEmpty) {
            // no one home.
            return
        }

        // These are two separate checks, not an else-if, so an event that is both a screen and an
        // analytics event produces a view, a page and an event hit.
        if (event is GoogleAnalyticsScreen) {

            var screenName = event.screenName
            var pageName = event.pageName

            if (mIsAdmin) {
                screenName = event.screenNameForAdmin.or(screenName)
                pageName = event.pageNameForAdmin.or(pageName)
            }

            trackerGroup.trackView(screenName)
            val pageTitle = event.pageTitle
            trackerGroup.trackPage(pageName, pageTitle)
        }

        if (event is GoogleAnalyticsEvent) {
            val eventCategory = event.eventCategory
            val eventAction = event.eventAction
            val eventLabel = event.eventLabel
            val eventValue = event.eventValue

            // A missing event value is sent as 0.
            val value = eventValue.or(0L)

            trackerGroup.trackEvent(eventCategory, eventAction, eventLabel, value)
        }
    }

    private fun setup(context: Context, appName: String, appVersion: String, clientId: String, restart: Boolean) {
        val applicationContext = context.applicationContext
        // Created once from the application context and reused by every later attach or
        // startSession call.
        if (null == infomakerGA) {
            infomakerGA = GoogleAnalytics.getInstance(applicationContext)
        }

        val ga = infomakerGA
        if (null != ga) {
            if (null != trackerGroup) {
                // restart is false when called from attach and true from startSession; the user
                // sampling value is read from shared preferences on every call.
                trackerGroup!!.setupTrackers(ga, appName, appVersion, Persistence.getUserSamplingValue(MobileLocalNews.getSharedPreferences(context)), clientId, restart)
            }
        }
    }
}
