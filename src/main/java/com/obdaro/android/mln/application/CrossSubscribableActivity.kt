/*
 * On each creation of an activity that is not finishing, it retries channel subscriptions deferred
 * in shared preferences. Channels the topic manager now tracks are subscribed, and the rest are
 * written back. It then reads an optional channel id from the launching intent. If that channel is
 * tracked it is subscribed at once; otherwise it is deferred to the same store for a later
 * activity start.
 */
package com.obdaro.android.mln.application

import android.os.Bundle
import timber.log.Timber

abstract class CrossSubscribableActivity : ExpirableActivity() {

    companion object {
        private val TAG = CrossSubscribableActivity::class.java.simpleName
        /**
         * Exposes the key as a plain static field for Java callers building the intent.
         */
        @JvmField
        val EXTRA_CROSS_SUBSCRIBE_ID = "$TAG.EXTRA_CROSS_SUBSCRIBE_ID"
    }

    private var crossSubscribeId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super so a finishing activity, including one the parent class chose to
        // finish, does no subscription work.
        if (isFinishing) return

        // TODO ensure this only happens once? Seems harmless.

        val topicManager = MobileLocalNews.getPushModule().pushManager.topicManager
        val sharedPrefs = MobileLocalNews.getSharedPreferences(this)

        val deferredRegistrationRequests =
                Persistence.getDeferredRegistrationRequests(sharedPrefs)
        // Drops duplicate ids while keeping stored order; for example, stored a, b, a with none
        // tracked is written back as a, b.
        val newIds = LinkedHashSet<String>()
        deferredRegistrationRequests.forEach {
            Timber.d("Found storedId:" + it)

            // A channel can only be subscribed once the topic manager tracks it; otherwise it
            // stays deferred.
            if (topicManager.isTrackingChannel(it)) {
                Timber.d("Subscribing to storedId:" + it)
                topicManager.setSubscribed(it, true)
            } else {
                Timber.d("Still unable to subscribe to storedId:" + it)
                newIds.add(it)
            }
        }

        // The store is cleared and only untracked ids are re-requested, so subscribed ids are not
        // kept; when every id succeeded, including when it was empty, the store is simply cleared.
        if (newIds.isNotEmpty()) {
            Timber.d("Storing unregisterable ids.")
            Persistence.clearDeferredRegisterRequests(sharedPrefs)
            newIds.forEach {
                Persistence.requestDeferredRegister(
                        sharedPrefs,
                        it
                )
            }
        } else {
            Timber.d("Registered all stored channels. Clearing store.")
            Persistence.clearDeferredRegisterRequests(
                    sharedPrefs
            )
        }

        // This is read after the store is rewritten, so an id deferred here is first retried on a
        // later onCreate and is not erased by the clear above.
        crossSubscribeId = intent.getStringExtra(EXTRA_CROSS_SUBSCRIBE_ID)
        if (crossSubscribeId != null) {
            // The non-null assertions are needed because a mutable property cannot be smart-cast
            // after the null check.
            if (topicManager.isTrackingChannel(crossSubscribeId!!)) {
                Timber.d("Cross subscribing to channel:" + crossSubscribeId)
                topicManager.setSubscribed(crossSubscribeId!!, true)
            } else {
                Timber.d("Manager doesn't know of topic:${crossSubscribeId}. Storing for later.")
                Persistence.requestDeferredRegister(sharedPrefs, crossSubscribeId)
            }
        }
    }
}
