/*
 * Resolves a user id as a Single. The advertising id lookup runs on the io scheduler, and a
 * limited-tracking setting is turned into an error. Any error is then either replaced by the app's
 * install id or passed on, depending on fallBackToAppId.
 */
package com.obdaro.android.mln.application.user

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.obdaro.android.mln.application.MobileLocalNews
import rx.Single
import rx.schedulers.Schedulers

/** The id ad requests and CCPA requests name the user by. */
object UserID {
    /**
     * The device's advertising id, looked up off the main thread; where there is none (no Play
     * services, limited tracking) and [fallBackToAppId] is set, the app's own install id.
     */
    @JvmStatic
    fun resolveId(context: Context, fallBackToAppId: Boolean): Single<String> {
        // Only the application context is captured, so a passed activity is not held during the
        // lookup.
        val appContext = context.applicationContext
        return Single.fromCallable {
            AdvertisingIdClient.getAdvertisingIdInfo(appContext)
                    .takeUnless { it.isLimitAdTrackingEnabled }?.id
                    ?: throw IllegalStateException("No advertising id")
        }.subscribeOn(Schedulers.io()).onErrorResumeNext { error ->
            if (fallBackToAppId) Single.just(MobileLocalNews.getUUID(appContext)) else Single.error(error)
        }
    }
}
