/*
 * Holds the tracker configurations read by Gson from the "trackers" key and, once setupTrackers
 * runs, the live Tracker objects built from them. setupTrackers must run before the track methods
 * send anything; until then, or when every config is sampled out, trackerList is empty and the
 * track methods loop over nothing. Every read and write of trackerList happens under one lock, so
 * a rebuild cannot interleave with a send. EmptyTrackerGroup reports itself empty and ignores
 * setup, letting callers skip tracking when no trackers are configured.
 */
package com.obdaro.android.mln.session.google.measurement

import com.obdaro.android.mln.session.google.TrackerConfig
import com.google.common.collect.ImmutableList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.measurement.EventBuilder
import com.ixrotor.android.mln.measurement.GoogleAnalytics
import com.ixrotor.android.mln.measurement.PageViewBuilder
import com.ixrotor.android.mln.measurement.ScreenViewBuilder
import com.ixrotor.android.mln.measurement.Tracker

import timber.log.Timber

/**
 * Data model for a group of Google Analytics trackers configured from JSON;
 * all tracking calls are synchronized on an internal lock.
 */
open class TrackerGroup {

    @Expose
    @SerializedName("trackers")
    var trackerConfigs: List<TrackerConfig> = emptyList()
        set(trackers) {
            // The setter stores an immutable copy, so later changes to the caller's list do not
            // reach the group.
            field = ImmutableList.copyOf(trackers)
        }

    private val lock = Any()
    private var analytics: GoogleAnalytics? by WeakRef<GoogleAnalytics>(null)
    /**
     * Rebuilt from scratch on each setupTrackers call and replaced whole, never changed in place.
     */
    private var trackerList: List<Tracker> = emptyList()

    open val isEmpty: Boolean
        get() = synchronized(lock) {
            trackerList.isEmpty()
        }

    open fun setupTrackers(instance: GoogleAnalytics, appName: String, appVersion: String, userSampleValue: Int, clientId: String, restart: Boolean) {

        Timber.d("Setup Trackers Called!")
        synchronized(lock) {
            if (instance != analytics) {
                analytics = instance
            }

            val trackerListBuilder = ImmutableList.builder<Tracker>()

            for (config in trackerConfigs) {

                Timber.i("userRate < sampleRate : $userSampleValue < ${config.samplingRate}")

                // A tracker is built only when the user's value is strictly below its rate: a user
                // value of 30 with rate 50 adds the tracker, while rate 30 or 20 skips it.
                if (userSampleValue < config.samplingRate) {

                    val trackerId = config.trackerId
                    val tracker = instance.newTracker(trackerId, clientId)
                    tracker.setAppName(appName)
                    tracker.setAppVersion(appVersion)
                    tracker.setUserAgent("android_user_agent")
                    tracker.setAnonymizeIp(true)

                    trackerListBuilder.add(tracker)

                    if (restart) {
                        // restart session...
                        tracker.send(ScreenViewBuilder().setNewSession().build())
                        Timber.i("[Re]Starting new session on tracker %s for %s/%s", config.trackerId, appName, appVersion)
                    } else {
                        // continue session...
                        Timber.i("Restoring tracker %s for %s/%s", config.trackerId, appName, appVersion)
                    }
                } else {
                    Timber.i("not adding this tracker:{" + config.trackerId + ", " + config.samplingRate + "}")
                }
            }

            // Published in a single assignment inside the lock, so track calls see either the old
            // list or the complete new one.
            trackerList = trackerListBuilder.build()
        }
    }

    open fun trackEvent(category: String, action: String, label: String, value: Long) {
        synchronized(lock) {
            for (trackerItem in trackerList) {
                // A fresh builder per tracker gives each send its own hit; the value goes out as
                // its decimal string, e.g. 5L becomes "5".
                val eventBuilder = EventBuilder()
                eventBuilder.setCategory(category)
                eventBuilder.setAction(action)
                eventBuilder.setLabel(label)
                eventBuilder.setValue(value.toString())
                Timber.d("logging event($label)")
                trackerItem.send(eventBuilder.build())
            }
        }
    }

    open fun trackView(screenName: String) {

        synchronized(lock) {
            for (trackerItem in trackerList) {
                Timber.d("logging screenview($screenName)")
                // The screen name is set on the tracker itself as well as on the hit being sent.
                trackerItem.setScreenName(screenName)
                trackerItem.send(ScreenViewBuilder().setScreenName(screenName).build())
            }
        }
    }

    open fun trackPage(pageName: String, pageTitle: String) {
        synchronized(lock) {
            for (trackerItem in trackerList) {
                Timber.d("logging pagename($pageName)($pageTitle)")
                // The page is stored on the tracker as well as sent as its own page-view hit.
                trackerItem.setPage(pageName, pageTitle)
                trackerItem.send(PageViewBuilder().setPageName(pageName).setPageTitle(pageTitle).build())
            }
        }
    }

    /**
     * isEmpty is always true, so GoogleMeasurementRecorder.onEvent returns before calling any
     * track method; setupTrackers does nothing, so the inherited trackerList stays empty.
     */
    class EmptyTrackerGroup : TrackerGroup() {
        override val isEmpty: Boolean
            get() = true

        override fun setupTrackers(instance: GoogleAnalytics, appName: String, appVersion: String, userSampleValue: Int, clientId: String, restart: Boolean) {
            // noop
        }

        override fun trackEvent(category: String, action: String, label: String, value: Long) {
            //noop
        }

        override fun trackView(screenName: String) {
            //noop
        }
    }

}
