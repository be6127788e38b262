package com.ixrotor.android.mln.content

import android.content.Context
import android.widget.Toast
import com.obdaro.mlndata.content.warden.CategoryConverter
import com.obdaro.mlndata.content.warden.ContentWarden
import com.obdaro.mlndata.content.warden.MlnContentSource
import com.obdaro.mlndata.network.OkNetwork
import kotlin.properties.Delegates
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.filterNotNull
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import timber.log.Timber

/**
 * This content holder class _ONLY_ specifically supports looking up content for the current App
 * ID. Changing the appID after first use will destroy and re-fetch content.
 */
class Content(private val network: OkNetwork,
              private val appType: ContentWarden.AppType
) {
    /**
     * Cleared whenever appId changes so a warden for the old app is never served.
     */
    private var cachedWarden: ContentWarden? = null
    val wardenObservable: Observable<ContentWarden> by lazy {
        // Mark which is the cached value, and which is the fetched one
        val cache = Observable.defer {
            // If the cached source doesn't exist, don't emit anything here
            Observable.just(cachedWarden).filterNotNull()
        }

        // Keeps only live, non-empty, known categories for android; unsupported radar categories
        // are kept.
        val converter = CategoryConverter.Builder()
                .filterDead(filter = true)
                .filterEmpty(filter = true)
                .filterDeviceTypes("android")
                .filterUnknown(filter = true)
                .filterUnsupportedRadar(filter = false)
                .build()

        val wardenSource = MlnContentSource(network, converter)

        // Watch for changes of the appid and emit a new warden
        val emitter: Observable<ContentWarden> =
                appBus.asObservable()
                        .observeOn(Schedulers.io())
                        .switchMap { ContentWarden.createForApp(wardenSource, it, appType) }
                        // Cache between changes, no need to invoke the warden factory again
                        .doOnNext { Timber.i("Caching warden $it"); cachedWarden = it }

        // Runs once, on the first access of wardenObservable.
        Timber.i("Created lazy warden loader")
        // Serve from cache first, otherwise fall back to the updater
        Observable.merge(cache, emitter).first()
    }

    /**
     * String representing the appId. This value can be changed at any time, and requests will
     * pick up the new appID. Changing it invalidates the cached ContentWarden.
     *
     * This API currently assumes a single ID will be active at a time.
     */
    var appId: String by Delegates.observable(
            "2195",
            onChange = { _, old: String, new: String ->
                if (old == new)
                    Timber.i("Ignore app id change to same value")
                else {
                    // Clearing the cache before publishing keeps the next subscriber from getting
                    // the stale warden.
                    Timber.i("Changing app id from $old -> $new")
                    // Invalidate the cache
                    cachedWarden = null
                    // The setter writes appBus, declared below; it must not run before appBus is
                    // initialised.
                    appBus.onNext(new)
                }
            })

    /**
     * BehaviorSubject replays the latest id, so late subscribers still trigger a warden fetch.
     */
    private val appBus = BehaviorSubject.create<String>(appId)

    fun onWarden(context: Context, body: (ContentWarden) -> Unit): Subscription {
        // The callback runs on the main thread; failure shows a toast instead of propagating.
        return wardenObservable.first()
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Timber.i("Received Warden for App ${it.getSettingForKey("name").orNull()} " +
                            "(${it.getSettingForKey("id").orNull()})")
                    body(it)
                }) {
                    Timber.e(it, "Failed to resolve warden")
                    Toast.makeText(context, "Failed to resolve warden (see logs)", Toast.LENGTH_SHORT)
                            .show()
                }
    }
}
