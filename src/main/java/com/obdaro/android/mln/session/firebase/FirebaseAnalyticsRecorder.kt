/*
 * Sends app events to Firebase Analytics. Both attach and startSession fetch the FirebaseAnalytics
 * instance, set user properties and a ten-minute session timeout, and remember the app name.
 * onEvent first sets the current screen for Screen events, then maps the event to a Firebase event
 * name with parameters, and each bundle also carries the app name. Events that arrive before setup
 * are dropped, because firebase and appName are still null.
 */
package com.obdaro.android.mln.session.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.obdaro.android.mln.session.ReadableSessionInfo
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import java.util.concurrent.TimeUnit

import timber.log.Timber

class FirebaseAnalyticsRecorder
    : BaseEventRecorder() {

    private var firebase: FirebaseAnalytics? = null
    private var appName: String? = null

    override fun attach(context: Context, appName: String, appVersion: String) {
        super.attach(context, appName, appVersion)
        setup(context, appName, appVersion)
    }

    override fun startSession(context: Context, appName: String, appVersion: String, info: ReadableSessionInfo) {
        super.startSession(context, appName, appVersion, info)
        // Setup runs again on each session start as well as on attach, so the user properties are
        // applied again.
        setup(context, appName, appVersion)
    }

    private fun setup(context: Context,
              appName: String,
              appVersion: String) {
        Timber.d("Initialized firebase for $appName($appVersion)")
        firebase = FirebaseAnalytics.getInstance(context).apply {
            setUserProperty(APP_NAME, appName)
            setUserProperty(APP_ID, "3432")
            setSessionTimeoutDuration(TimeUnit.MINUTES.toMillis(10))
        }
        this.appName = appName
    }

    // Held weakly; logScreen does nothing when this reads null.
    private var currentActivity: Activity? by WeakRef()

    override fun onActivityCreated(activity: Activity) {
        super.onActivityCreated(activity)
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        super.onActivityDestroyed(activity)
        // The field is cleared only when the destroyed activity is the stored one, so destroying
        // an older activity leaves a newer one in place.
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    override fun onEvent(event: Event) {
        super.onEvent(event)

        // This check is separate from the when below, so a Screen event that also matches a branch
        // there both sets the screen and logs an event.
        if (event is FirebaseEvents.Screen) {
            logScreen(event.screenName)
        }

        // Branches are tried in order, so an event that implements several interfaces is logged
        // only under the first match, and unmatched events are only traced.
        when (event) {
            is FirebaseEvents.AppOpen -> {
                logEvent("app_open") {
                    string(it, OPEN_TO, event.openToName)
                }
            }
            is FirebaseEvents.Paywall -> {
                logEvent(PAYWALL) {
                    string(it, PAYWALL_STATUS, event.paywallStatus)
                }
            }

            is FirebaseEvents.ChangeGroup -> {
                logEvent(if (event.isJoining) "join_group" else LEAVE_GROUP) {
                    string(it, "group_id", event.group)
                }
            }
            is FirebaseEvents.Share -> {
                logEvent("share") {
                    string(it, "item_id", event.shareId)
                    string(it, "content_type", "news")
                    string(it, "method", "android")
                }
            }

            is FirebaseEvents.ViewContent -> {
                logEvent("view_item") {
                    string(it, "item_id", event.contentId)
                    string(it, "item_name", event.contentName)
                    string(it, "item_category", event.contentCategory)
                    string(it, "content_type", event.contentType.name.toLowerCase())
                }
            }
            is FirebaseEvents.SelectContent -> {
                logEvent("select_content") {
                    string(it, "item_id", event.contentId)
                    string(it, "content_type", event.contentType.name.toLowerCase())
                }
            }
            is FirebaseEvents.ScrollContent -> {
                logEvent(SCROLL_CONTENT) {
                    string(it, "item_id", event.contentId)
                    // Enum names are lowercased, so ARTICLE is sent as "article".
                    string(it, "content_type", event.contentType.name.toLowerCase())
                    // The distance goes in as a Long and is not truncated.
                    it.putLong(SCROLL_DISTANCE, event.distance)
                }
            }
            else -> Timber.v("Ignoring unknown event %s", event::class.java.simpleName)
        }
    }

    private fun logScreen(name: String) {
        // Returns without logging when no activity is known or when setup has not run yet.
        val activity = currentActivity ?: return
        val fire = firebase ?: return
        // Long screen names keep their end rather than their start
        val screenName = if (name.length >= 100) {
            name.substring(name.length - 100, name.length - 1)
        } else {
            name
        }
        Timber.v("Setting screen name to %s", screenName)
        fire.setCurrentScreen(activity, screenName, null)
    }

    private fun logEvent(event: String, params: (Bundle) -> Unit) {
        // Does nothing until setup has set both firebase and appName.
        firebase?.let { fire ->
            appName?.let { app ->
                Timber.v("Logging event $event")
                fire.logEvent(event, Bundle().apply {
                    putString(APP_NAME, app)
                    // params runs after app_name is put, so a caller that writes the same key
                    // would replace it.
                    params(this)
                })
            }
        }
    }

    private fun string(bundle: Bundle, key: String, value: String) {
        // Every string parameter passes through this length limit.
        bundle.putString(key, value.truncateString())
    }

    private fun String.truncateString(): String = let { name ->
        val max = 100
        // A 120-character value keeps its first 99 characters, and a 99-character value passes
        // unchanged.
        if (name.length >= max) {
            name.subSequence(0, max - 1).toString()
        } else {
            name
        }
    }

    // APP_NAME is used both as a user property and as a parameter on every logged event.
    companion object {
        private const val APP_ID = "app_id"
        private const val APP_NAME = "app_name"
        private const val OPEN_TO = "open_to"
        private const val PAYWALL_STATUS = "paywall_status"
        private const val LEAVE_GROUP = "leave_group"
        private const val SCROLL_CONTENT = "scroll_content"
        private const val SCROLL_DISTANCE = "scroll_distance"
        private const val PAYWALL = "paywall"
    }
}
