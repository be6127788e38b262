package com.obdaro.android.mln.session.sentry

import io.sentry.Sentry
import io.sentry.event.Breadcrumb

object SentryManager {
    /**
     * Kept in the Sentry context and sent with the next reported event; without a DSN Sentry sends nothing.
     */
    fun addBreadcrumb(breadcrumb: Breadcrumb) {
        Sentry.getContext().recordBreadcrumb(breadcrumb)
    }
}
