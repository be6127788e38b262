package com.obdaro.android.mln.application.loading

import android.content.Context
import android.location.Location
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.injection.AdModule
import com.obdaro.android.mln.app.injection.AdModule.AdUpdater
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.mlndata.content.util.StringUtils
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Single
import timber.log.Timber

/**
 * Builds a loading step that requests the App Open and front page ads together and applies
 * whatever filled to the ad module.
 */
object AdRequestLoader {
    private val TAG = AdRequestLoader::class.java.simpleName

    @JvmStatic
    fun create(context: Context,
               location: Location,
               adModule: AdModule): Observable<LoadingResult> {
        val adManager = adModule.manager

        val appOpenMediator = adManager.createAppOpenMediator(ContextId.APP_OPEN, AdTargeting.appOpen(location))
        val appOpenSingle = requestApplier(appOpenMediator, "APP_OPEN", context) { AdUpdater.AppOpen(it) }

        val frontPageMediator = adManager.createStreamMediator(ContextId.FRONT_PAGE, AdTargeting.frontpage(location))
        val frontPageSingle = requestApplier(frontPageMediator, "FRONT_PAGE", context) { AdUpdater.FrontPage(it) }

        // zip waits for both requests; each already falls back to EMPTY, so the loading result is
        // always produced.
        return Single.zip(
                Single.defer {
                    Single.just(AppLoadingActivity.getElapsedMs())
                },
                appOpenSingle,
                frontPageSingle,
                { timeMs: Long, appOpenUpdate: AdUpdater, frontPageUpdate: AdUpdater ->
                    val sb = StringBuilder(TAG)
                    // The result name records which ads filled, for example TAG-APP_OPEN when only
                    // the App Open ad filled.
                    if (appOpenUpdate != AdUpdater.EMPTY) sb.append("-APP_OPEN")
                    if (frontPageUpdate != AdUpdater.EMPTY) sb.append("-FRONT_PAGE")

                    // Updates are applied only when the loading activity runs the result, not when
                    // the requests complete.
                    LoadingResult(sb.toString(), timeMs) { loadingActivity: AppLoadingActivity ->
                        appOpenUpdate.apply(adModule)
                        frontPageUpdate.apply(adModule)
                    }
                })
                .toObservable()
    }

    /**
     * This uses the given [mediator] to produce an AdUpdater.  Now this class doesn't need to know
     * that this is being produced from, whether it's front page or app open.  that's handled by
     * the [converter].  Under the hood it is:
     *
     *
     * 1) requesting from the mediator with the given [context]
     * 2) allowing for any optional pre-fetches and appy them.
     * 3) Looking for a setting that indicates how long to wait for a result before timing out
     * 4) Returning [AdUpdater.EMPTY] on nofill or timeout
     * 5) Using [converter] to produce an applier for the ad module.
     *
     * @param AD        The type of ad response coming from the [mediator]
     * @param mediator  The mediator to request from
     * @param name      The name of the ad request that this is for
     * @param context   The context to request from the mediator.
     * @param converter Given a response from the mediator this will produce an appropriate
     * updater for the [AdModule].
     */
    private fun <AD> requestApplier(mediator: AdMediator<AD>,
                                    name: String,
                                    context: Context,
                                    converter: (AD) -> AdUpdater): Single<AdUpdater> {
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        // The front page timeout setting is used for every request here; 3 seconds when the
        // setting can't be parsed.
        val adLoadTimeoutSeconds = StringUtils.parseIntFromSettingString(
                settingRetriever.getSetting("FRONT_PAGE_AD_LOAD_TIMEOUT"),
                3
        )

        return mediator.request(context)
                .toSingle()
                .flatMap { ad: AD ->
                    val singleObs = Single.just(ad)
                    // Prefetchable ads finish prefetching before they are emitted, so prefetch
                    // time counts toward the timeout.
                    return@flatMap if (ad is AdResponse.Prefetchable) ad.onPrefetchAdContent().andThen(singleObs)
                    else singleObs
                }
                .map(converter)
                .doOnSuccess { Timber.d("%s ad request was filled", name) }
                .doOnError { t: Throwable ->
                    if (t is NoSuchElementException) Timber.d("%s request returned with no fill", name)
                    else Timber.w(t, "Failed while requesting %s", name)
                }
                .timeout(adLoadTimeoutSeconds * 1000L, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(Single.just(AdUpdater.EMPTY))
    }
}
