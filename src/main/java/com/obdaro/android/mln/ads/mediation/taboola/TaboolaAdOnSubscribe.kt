/*
 * Loads one Taboola widget as an RxJava Observable that either emits the loaded widget once or
 * completes empty. fromConfig takes the widget settings from the Taboola config and wraps an
 * instance of this OnSubscribe. It puts subscribe and unsubscribe on the main thread and fails
 * with a timeout after five seconds. On each subscription, call builds and configures a widget,
 * listens for load or failure, and then starts the fetch. A ConsumableHolder is shared by the
 * listener and the unsubscribe action, so the widget is either handed to the subscriber or
 * destroyed, never both.
 */
package com.obdaro.android.mln.ads.mediation.taboola

import android.content.Context
import android.view.ViewGroup

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.android.mln.ads.mediation.AdUtils
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.dp
import com.taboola.android.TaboolaWidget
import com.taboola.android.listeners.MediationEventListener

import java.util.HashMap
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber
import rx.subscriptions.Subscriptions

import timber.log.Timber

class TaboolaAdOnSubscribe(context: Context,
                           private val publisher: String,
                           private val mode: String,
                           private val placement: String,
                           private val pageType: String,
                           private val targetType: String,
                           private val pageUrl: String,
                           private val pageId: String) : Observable.OnSubscribe<TaboolaWidget> {
    /**
     * Read back on each subscription. If it has become null, call completes without emitting
     * anything.
     */
    private val contextRef by WeakRef(context)

    override fun call(rawSubscriber: Subscriber<in TaboolaWidget>) {
        // SafeSubscriber stops late onNext or onCompleted calls once the stream has ended. The
        // listener callbacks and the timeout can race each other.
        val subscriber = SafeSubscriber(rawSubscriber)

        val context = contextRef
        if (context == null) {
            subscriber.onCompleted()
            return
        }

        val adView = TaboolaWidget(context).apply {
            setPublisher(publisher)
            setMode(mode)
            setPlacement(placement)
            setPageType(pageType)
            setTargetType(targetType)
            setPageUrl(pageUrl)
            setPageId(pageId)
            setAutoResizeHeight(false)
            setInterceptScroll(false)
            layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = dp(15)
                rightMargin = dp(15)
            }
            setExtraProperties(HashMap<String, String>().apply {
                // The only extra property is the tracking flag: AdUtils.canTrack for this context,
                // as the string "true" or "false", stored under TABOOLA_CCPA_KEY.
                put(TaboolaAdNetwork.TABOOLA_CCPA_KEY, (context?.let { AdUtils.canTrack(it) } ?: true).toString())
            })
        }

        // The holder makes sure the view is handed out or destroyed at most once, whichever
        // callback arrives first; an unsubscribe (or the timeout) before either destroys it.
        val adHolder = ConsumableHolder(adView)
        subscriber.add(Subscriptions.create { adHolder.destroy() })

        adView.setMediationEventListener(object : MediationEventListener {
            override fun onAdLoaded() {
                // If the holder is already empty because of a failure, timeout or unsubscribe,
                // nothing is emitted. The late load is only logged, together with the subscription
                // state.
                adHolder.consume()?.let {
                    subscriber.onNext(it)
                    subscriber.onCompleted()
                } ?: run { Timber.e("onAdLoaded but adview was already consumed (isUnsubscribed=%B)", subscriber.isUnsubscribed) }
            }

            override fun onAdFailedToLoad(reason: String) {
                // A failure destroys the unused widget and completes without items, so an unfilled
                // request reads as an empty stream rather than an error.
                adHolder.destroy()
                Timber.d("Taboola request didn't fill with reason %s", reason)
                subscriber.onCompleted()
            }

            // The remaining widget events are ignored.
            override fun onAdClosed() {

            }

            override fun onAdClicked() {

            }

            override fun onAdLeftApplication() {

            }

            override fun onAdOpened() {

            }
        })

        Timber.v("Requesting taboola ad for $pageUrl ($pageId)")
        // The listener and the unsubscribe action are attached before the fetch starts, so any
        // callback finds them in place.
        adView.fetchContent()
    }

    /**
     * Holds the widget until the first consume. After that the reference is null, so later consume
     * calls return null and destroy does nothing. The holder has no locking; fromConfig places
     * subscribe and unsubscribe on the main thread.
     */
    internal class ConsumableHolder(private var adView: TaboolaWidget?) {

        /**
         * Consume the adview. Clears the reference and returns the previous
         *
         * @return The adview
         */
        fun consume(): TaboolaWidget? {
            return adView.also { adView = null }
        }

        /**
         * Destroys the current view if it hasn't been consumed
         */
        fun destroy() {
            consume()?.destroy()
        }
    }

    companion object {
        fun fromConfig(context: Context, config: AdNetworkConfig.Taboola, pageUrl: String, pageId: String): Observable<TaboolaWidget> {
            // unsafeCreate skips RxJava's own subscriber wrapping, because call applies
            // SafeSubscriber itself. If there is no terminal event within 5 seconds, timeout
            // signals a TimeoutException and unsubscribes, which destroys any widget still held.
            return Observable.unsafeCreate<TaboolaWidget>(
                    TaboolaAdOnSubscribe(
                            context,
                            config.publisher,
                            config.mode,
                            config.placement,
                            config.pageType,
                            config.targetType,
                            pageUrl,
                            pageId
                    )
            )
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
                    .timeout(5L, TimeUnit.SECONDS)
        }
    }
}
