package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.firebase.FirebaseEvents

import org.threeten.bp.Instant

/** Content shared; the shared link (else the title) is the label and the Firebase share id. */
class ShareEvent(timestamp: Instant, override val shareId: String)
    : GenericRecordableEvent(timestamp, "Application", "Share", shareId), FirebaseEvents.Share
