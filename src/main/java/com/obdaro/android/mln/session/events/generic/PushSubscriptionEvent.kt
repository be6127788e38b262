/*
 * Records a push channel change as a generic Application event labelled "channelId : isSubscribed"
 * and as a Firebase group change. The Firebase recorder logs it as join_group when subscribing and
 * as leave_group otherwise.
 */
package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.firebase.FirebaseEvents

import org.threeten.bp.Instant

class PushSubscriptionEvent(timeStamp: Instant,
                            channelId: String,
                            isSubscribed: Boolean)
    : GenericRecordableEvent(timeStamp, "Application", "Push Subscription", "$channelId : $isSubscribed"),
        FirebaseEvents.ChangeGroup {
    override val isJoining: Boolean = isSubscribed
    override val group: String = channelId
}
