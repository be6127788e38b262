package com.obdaro.android.mln.session

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.obdaro.android.mln.session.sentry.SenTree

import org.threeten.bp.Clock
import org.threeten.bp.Duration
import org.threeten.bp.Instant

import timber.log.Timber

/**
 * The app's analytics session: hands every recorded event and the activity lifecycle to its
 * recorders. A session starts at the first activity resumed, and again when an activity resumes
 * ten or more minutes after the last pause (Firebase's session timeout).
 */
class MLNSession private constructor(private val context: Context,
                                     val clock: Clock,
                                     private val debugMode: Boolean,
                                     private val recorders: List<BaseEventRecorder>)
    : Application.ActivityLifecycleCallbacks, ReadableSessionInfo {

    val eventFactory = EventFactory(clock)
    private val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
    private val appVersion = BuildConfig.VERSION_NAME
    private var started = false
    private var pausedAt: Instant? = null
    @Volatile private var paywall: Paywall? = null

    fun inDebugMode() = debugMode

    /**
     * Null while no paywall is set up; screens then skip their paywall checks.
     */
    fun getPaywall(): Paywall? = paywall

    fun setPaywall(paywall: Paywall?) {
        this.paywall = paywall
    }

    fun recordEvent(event: Event) {
        Timber.v("Recording %s", event::class.java.simpleName)
        recorders.forEach { it.onEvent(event) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = recorders.forEach { it.onActivityCreated(activity) }

    override fun onActivityResumed(activity: Activity) {
        val paused = pausedAt
        if (!started || paused != null && Duration.between(paused, clock.instant()) >= SESSION_TIMEOUT) {
            started = true
            recorders.forEach { it.startSession(context, appName, appVersion, this) }
        }
        recorders.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        pausedAt = clock.instant()
        recorders.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityDestroyed(activity: Activity) = recorders.forEach { it.onActivityDestroyed(activity) }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val SESSION_TIMEOUT = Duration.ofMinutes(10)
        private var instance: MLNSession? = null

        /**
         * Plants SenTree, attaches the recorders and follows the activity lifecycle from then on;
         * it replaces any session made before.
         */
        @JvmStatic
        fun create(application: Application, clock: Clock, debugMode: Boolean, recorders: List<BaseEventRecorder>): MLNSession {
            if (Timber.forest().none { it is SenTree }) Timber.plant(SenTree())
            val session = MLNSession(application, clock, debugMode, recorders)
            instance?.let { application.unregisterActivityLifecycleCallbacks(it) }
            instance = session
            application.registerActivityLifecycleCallbacks(session)
            recorders.forEach { it.attach(application, session.appName, session.appVersion) }
            return session
        }

        /**
         * The session that create made; throws before create has run.
         */
        @JvmStatic
        fun getExistingInstance(context: Context): MLNSession =
                instance ?: throw IllegalStateException("No session: the Application creates it")
    }
}
