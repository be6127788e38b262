package com.obdaro.android.mln.session.events

import android.app.Activity
import android.content.Context
import com.obdaro.android.mln.session.ReadableSessionInfo

/**
 * Receives the session's events and activity lifecycle; every hook does nothing unless overridden.
 * attach runs once when the session is created, startSession whenever a new session begins.
 */
abstract class BaseEventRecorder {
    open fun attach(context: Context, appName: String, appVersion: String) {}
    open fun startSession(context: Context, appName: String, appVersion: String, info: ReadableSessionInfo) {}
    open fun onEvent(event: Event) {}
    open fun onActivityCreated(activity: Activity) {}
    open fun onActivityResumed(activity: Activity) {}
    open fun onActivityPaused(activity: Activity) {}
    open fun onActivityDestroyed(activity: Activity) {}
}
