package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.firebase.FirebaseEvents

import org.threeten.bp.Instant

/** The paywall turned a reader away, e.g. at the meter's limit. */
class PaywallEvent(timestamp: Instant, val status: Status)
    : GenericRecordableEvent(timestamp, "Paywall", status.label, ""), FirebaseEvents.Paywall {
    enum class Status(val label: String) { LIMIT("Limit Reached") }

    override val paywallStatus = "denied"
}
