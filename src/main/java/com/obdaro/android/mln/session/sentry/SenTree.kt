/*
 * Forwards Timber log calls above DEBUG priority to SentryManager as breadcrumbs that carry the
 * message, a matching breadcrumb level and the current time.
 */
package com.obdaro.android.mln.session.sentry

import android.util.Log
import io.sentry.event.Breadcrumb
import io.sentry.event.BreadcrumbBuilder
import java.util.Date
import timber.log.Timber

class SenTree : Timber.Tree() {
    /**
     * Maps Android log priorities to breadcrumb levels, and anything unlisted falls back to INFO;
     * for example Log.ASSERT (7) becomes Breadcrumb.Level.INFO.
     */
    private fun getSentryLevelForLogLevel(logLevel:Int):Breadcrumb.Level{
        return when(logLevel){
            Log.DEBUG,Log.VERBOSE -> Breadcrumb.Level.DEBUG
            Log.INFO -> Breadcrumb.Level.INFO
            Log.WARN -> Breadcrumb.Level.WARNING
            Log.ERROR ->  Breadcrumb.Level.ERROR
            else -> Breadcrumb.Level.INFO
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Drops VERBOSE and DEBUG calls, so only INFO, WARN, ERROR and ASSERT become breadcrumbs;
        // tag and throwable are not recorded.
        if(priority> Log.DEBUG) {
            val b = BreadcrumbBuilder()
            SentryManager.addBreadcrumb(
                b.setLevel(getSentryLevelForLogLevel(priority))
                    .setMessage(message)
                    .setTimestamp(Date()).build()
            )
        }
    }
}
