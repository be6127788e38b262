/*
 * Runs a banner ad rotation loop tied to the activity lifecycle. The first configureAdRequest call
 * inflates the banner from the adStub ViewStub and stores an AdMediator. onResume, setAdsEnabled
 * and the banner showing callbacks all lead into scheduleAdRequest, which checks a series of gates
 * before starting one timer-then-request subscription. Each result comes back on the main thread
 * in onAdFill, which swaps in a filled banner and schedules the next request. Requests therefore
 * chain one at a time until a pause, disable, hide or error breaks the chain, with isPaused,
 * isEnabled, adRequestSub and bannerAd as the shared state the gates read.
 */
package com.obdaro.android.mln.application

import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.tester.AdvancedSettingsFragment
import com.ixrotor.android.mln.views.BannerAdView
import com.ixrotor.android.mln.views.FloatingBannerAdView

import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

import rx.Completable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

abstract class AdEnabledActivity : CrossSubscribableActivity(), FloatingBannerAdView.OnShowingChangedListener, BannerAdView.OnShowingChangedListener {

    private var adView: BannerAdView? = null
    private var adRequestSub: Subscription? = null
    private var mediator: AdMediator<AdResponse.Banner>? = null
    private var bannerAd: AdResponse.Banner? = null
    /**
     * Starts true, so a configuration made before the first onResume does not request anything
     * until onResume clears it.
     */
    private var isPaused: Boolean = true
    private var isEnabled = true
    /**
     * Pushes a changed value to a banner that is already inflated; a banner inflated later copies
     * the current value in inflateBannerAdView.
     */
    protected var isDarkMode: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            adView?.isDarkMode = newValue
        }
    }

    abstract fun findAdContainerView(): CoordinatorLayout

    override fun onResume() {
        super.onResume()
        adView?.debug = MLNSession.getExistingInstance(this).inDebugMode()

        bannerAd?.onResume()
        // Must be cleared before scheduleAdRequest runs, because that method returns early while
        // paused.
        isPaused = false
        scheduleAdRequest()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        bannerAd?.onPause()
        // Unsubscribing drops any pending timer or request, so no fill is delivered while paused.
        cancelAdRequest()
    }
    override fun onDestroy() {
        super.onDestroy()
        bannerAd?.onDestroy()
        bannerAd = null
        adView = null
        // With the mediator gone, a deferred requestAd that still fires returns SkipRequest
        // instead of making a request.
        mediator = null
    }

    fun setAdsEnabled(enabled: Boolean) {
        isEnabled = enabled
        if (enabled) {
            // On re-enable, the banner is shown only if an ad has already filled; while no banner
            // is held it stays hidden.
            adView?.isHidden = bannerAd == null
            scheduleAdRequest()
        } else {
            adView?.isHidden = true
            cancelAdRequest()
        }
    }

    fun refreshDodging() {
        adView?.recheckDodge()
    }

    /**
     * Both banner view types map showing changes to the same start and stop of the request chain;
     * hiding cancels any pending request.
     */
    override fun onShowingChanged(adView: FloatingBannerAdView, isShowing: Boolean) {
        if (isShowing) {
            scheduleAdRequest()
        } else {
            cancelAdRequest()
        }
    }

    override fun onShowingChanged(adView: BannerAdView, isShowing: Boolean) {
        if (isShowing) {
            scheduleAdRequest()
        } else {
            cancelAdRequest()
        }
    }

    /**
     * Set the ad configuration with enable state and ad request data.
     * If ads should be configured after every resume/pause cycle, call this from [onResume]
     * If ads should be configured in sporadic configuration changes, this
     * can be called whenever the data is known
     *
     * @param targeting The AdTargeting data to send with this request.
     */
    protected fun configureAdRequest(contextId: ContextId, targeting: AdTargeting) {
        if (adView == null) {
            Timber.v("Received first ad configuration - $this")
            // A ViewStub can inflate only once, so the view is created on the first configuration
            // and reused on later ones.
            adView = inflateBannerAdView()
        } else {
            Timber.v("AdConfiguration has changed - $this")
        }
        // Captured before the mediator is replaced, because only the first configuration starts
        // the request chain.
        val isFirstConfiguration = mediator == null
        mediator = MobileLocalNews.getAdModule().manager.createBannerMediator(contextId, targeting)
        if (isEnabled != targeting.enableAds) {
            Timber.v("Changing banner ad enabled for targeting %s", targeting.toLoggable())
            // Runs after the new mediator is stored, so any scheduling this triggers uses the
            // current configuration.
            setAdsEnabled(targeting.enableAds)
        }

        if (isFirstConfiguration) {
            scheduleAdRequest()
        }
        // Else the request is already pending
    }

    private fun inflateBannerAdView(): BannerAdView {
        val adStub = findViewById<ViewStub>(R.id.adStub)
                ?: throw IllegalStateException("Must have an adStub view to display banner ads")

        val view = adStub.inflate()
        // Fails fast if the stub's layout is not a BannerAdView; the view then gets the debug
        // flag, this activity as listener and the current dark mode.
        val adView: BannerAdView = view as? BannerAdView
                ?: throw IllegalStateException("AdStub must inflate to a BannerAdView")

        adView.debug = MLNSession.getExistingInstance(this).inDebugMode()
        adView.listener = this
        adView.isDarkMode = isDarkMode
        return adView
    }

    private fun inflateFloatingBannerAdView(): FloatingBannerAdView {
        val parentView = findAdContainerView()
        // Attaches the floating layout directly to the container from findAdContainerView, then
        // looks up the ad view inside that container.
        LayoutInflater.from(this).inflate(R.layout.floating_banner_ad_layout, parentView, true)

        val adView: View? = parentView.findViewById(R.id.adView)
        val ad: FloatingBannerAdView = adView as? FloatingBannerAdView
                ?: throw IllegalStateException("Unable to find view with id ${parentView.resources.getResourceEntryName(R.id.adView)} and type ${FloatingBannerAdView::class.java.simpleName}")

        ad.debug = MLNSession.getExistingInstance(this).inDebugMode()
        ad.listener = this
        ad.isFloating = false
        ad.isDarkMode = isDarkMode
        return ad
    }

    private fun cancelAdRequest() {
        Timber.v("Canceling ad requests")
        adRequestSub?.unsubscribe()
        adRequestSub = null
    }

    /**
     * defaultDelay applies only while no banner is held; once a banner exists, its rotation delay
     * wins. Example: NoFill passes 25, so with no banner the next request waits 25 seconds, but
     * with a held banner rotating every 30 seconds and no developer override it waits 30.
     */
    private fun scheduleAdRequest(defaultDelay: Int = 0) {
        if (!isEnabled) {
            Timber.v("Attempting to schedule ad request while ads are disabled")
            return
        }
        val bannerDelaySec: Int? = bannerAd?.bannerRotationDelay
        val delaySec = if (bannerDelaySec != null) {
            AdvancedSettingsFragment.getOverrideDelay(this) ?: bannerDelaySec
        } else {
            defaultDelay
        }

        // The delay is computed before these gates, and each gate below returns without
        // scheduling.
        if (isPaused) {
            Timber.v("Skipped scheduled request while activity is paused")
            return
        }
        if (mediator == null) {
            Timber.v("Ignoring scheduleAdRequest without ad configuration")
            return
        }
        if (mediator!!.waterfall != null && mediator!!.waterfall.isEmpty()) {
            Timber.v("Skipping ad schedule while mediator is empty")
            return
        }
        if (adView != null && adView!!.isDodging) {
            Timber.v("Skipped scheduled request while banner is dodging")
            return
        }
        // A banner hidden only because nothing has filled yet still requests its first ad.
        if (adView != null && adView!!.isHidden && bannerAd != null) {
            Timber.v("Skipped scheduled ad request while banner should be hidden")
            return
        }
        // Keeps at most one timer or request alive; onAdFill and onAdError clear the field before
        // anything is scheduled again.
        if (adRequestSub != null && !adRequestSub!!.isUnsubscribed) {
            Timber.v("Ignoring request ad while another ad request is in progress")
            return
        }
        // A negative delay, whether from the rotation value or the developer override, turns
        // rotation off.
        if (delaySec < 0) {
            Timber.v("Skipping banner request because delay is disabled (Developer settings)")
            return
        }
        Timber.v("Scheduling ad request for %s seconds", delaySec)
        // Single.defer calls requestAd only after the timer ends, so the mediator is read at that
        // moment rather than when the request is scheduled.
        adRequestSub = Completable.timer(delaySec.toLong(), TimeUnit.SECONDS)
                .andThen(Single.defer { requestAd() })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onAdFill(it) },
                        { onAdError(it) }
                )
    }

    /**
     * Takes the mediator's first emission as a Fill; if the source completes without emitting, the
     * result is NoFill.
     */
    private fun requestAd(): Single<Result> {
        if (mediator == null) {
            Timber.e("Ignoring request ad after activity was destroyed, leaked activity? -- %s", this)
        }
        return if (mediator != null) {
            mediator!!
                    .request(this)
                    .take(1)
                    .map { Result.Fill(it) as Result }
                    .defaultIfEmpty(Result.NoFill)
                    .toSingle()
        } else {
            Single.just(Result.SkipRequest)
        }
    }

    private fun onAdFill(result: Result) {
        // Clears the finished subscription first, so the in-progress gate in scheduleAdRequest
        // lets the next request through.
        adRequestSub?.unsubscribe()
        adRequestSub = null
        when (result) {
            AdEnabledActivity.Result.NoFill -> {
                Timber.v("Ad request resulted in NO_FILL, requesting a new ad")
                scheduleAdRequest(25)
            }
            AdEnabledActivity.Result.SkipRequest -> {
                // Nothing is rescheduled here, so the chain stops until another caller runs
                // scheduleAdRequest.
                Timber.d("Ad request was skipped because we are not showing or not configured, pausing ad requests")
            }
            is AdEnabledActivity.Result.Fill -> {
                if (adView == null)
                    throw IllegalStateException("Received fill on null AdView indicates we leaked the subscription")
                // The replaced banner gets its destroy call before the new response takes its
                // place.
                bannerAd?.onDestroy()
                bannerAd = result.response
                Timber.d("Showing Filled ad response for %s seconds : %s", result.response.bannerRotationDelay, result.response.debugId)
                adView?.setAd(result.response.adView, result.response.debugId)

                if (isPaused) {
                    Timber.w("Ad response returned after onPause ... AndroidScheduler probably persisted the message")
                    // Gives the new banner the same pause call the previous one received in
                    // onPause.
                    bannerAd?.onPause()
                }
                // Chains the next rotation; while paused, this call stops at the isPaused gate.
                scheduleAdRequest()
            }
        }
    }

    /**
     * Errors end the chain with no retry; requests restart only when a caller such as onResume or
     * a showing change runs scheduleAdRequest.
     */
    private fun onAdError(throwable: Throwable) {
        adRequestSub?.unsubscribe()
        adRequestSub = null
        Timber.e(throwable, "Error while attempting to request ads, pausing ad requests until next config or resume")
    }

    /**
     * SkipRequest means no mediator was present when the timer fired, NoFill means the mediator
     * completed without emitting, and Fill carries the banner response.
     */
    private sealed class Result {
        object SkipRequest : Result()
        object NoFill : Result()
        class Fill(val response: AdResponse.Banner) : Result()
    }

}
