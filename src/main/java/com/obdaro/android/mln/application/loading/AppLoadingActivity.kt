/*
 * Runs app start-up as one RxJava chain that this activity owns. The content warden is taken once,
 * then the weather and push modules are built, then the ad module. The content is installed in the
 * application before the four loaders start in parallel. Each loader's LoadingResult is applied on
 * the main thread in the order it arrives, and only the chain's completion moves on to the router.
 * The companion's start time is shared by all instances and reset by each load, so elapsed times
 * count from the latest attempt.
 */
package com.obdaro.android.mln.application.loading

import android.app.Dialog
import android.location.Location
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.obdaro.android.mln.app.activity.RouterActivity
import com.obdaro.android.mln.app.injection.AdModule
import com.obdaro.android.mln.app.injection.ComplianceModule
import com.obdaro.android.mln.app.injection.HomescreenModule
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.databinding.LoadingFailedDialogBinding
import com.obdaro.android.mln.databinding.LoadingPageBinding
import com.obdaro.android.mln.weather.radar.RadarProvider
import com.obdaro.mlndata.content.warden.CategoryConverter
import com.obdaro.mlndata.content.warden.ContentWarden
import com.obdaro.mlndata.content.warden.MlnContentSource
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * The launcher: loads the app settings and content, makes the modules, runs the loaders
 * (compliance, homescreen, radar provider, app-open and front-page ads) together, applies each
 * result as it arrives, then hands on to the router. A failure to load the settings shows the
 * failure dialog with a retry.
 */
class AppLoadingActivity : AppCompatActivity() {

    companion object {
        /**
         * Set when the class is first loaded, so getElapsedMs has a base even before load() runs.
         * Every load() resets it, retries included.
         */
        private var startMs = SystemClock.elapsedRealtime()

        /** Milliseconds since loading began. */
        @JvmStatic
        fun getElapsedMs(): Long = SystemClock.elapsedRealtime() - startMs
    }

    /**
     * The running start-up chain, kept so onDestroy can stop it before any result reaches a
     * destroyed activity.
     */
    private var loading: Subscription? = null
    private var failedDialog: Dialog? = null
    private val app get() = MobileLocalNews.getInstance(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LoadingPageBinding.inflate(layoutInflater).root)
        // load() runs on every creation, including recreation, so each new instance starts its own
        // chain.
        load()
    }

    override fun onDestroy() {
        // Stopping the chain keeps results and the router start away from a finishing activity.
        // Dismissing the dialog keeps its window from outliving the activity.
        loading?.unsubscribe()
        failedDialog?.dismiss()
        super.onDestroy()
    }

    private fun load() {
        startMs = SystemClock.elapsedRealtime()
        val network = MobileLocalNews.getNetworkService()
        val source = MlnContentSource(network, CategoryConverter.Builder().filterDead(true).filterDeviceTypes("android").build())
        // first() takes only the first warden emitted, so later emissions never rebuild the
        // modules. If the source completes without one, first() errors and the chain ends in
        // showFailure.
        loading = ContentWarden.createForApp(source, MobileLocalNews.getAppId(), ContentWarden.AppType.PHONE)
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { warden ->
                    val weatherModule = WeatherModule.create(this, network, warden)
                    // The push module arrives from a Single. Its result is moved back to the main
                    // thread and packed with the warden and weather module so the next step can
                    // destructure all three.
                    PushModule.create(this, warden, warden, weatherModule).toObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { Triple(warden, weatherModule, it) }
                }
                .flatMap { (warden, weatherModule, pushModule) ->
                    val adModule = AdModule.create(this, network, warden)
                    // The content is installed before the loaders are subscribed, so it is already
                    // in place when they run.
                    app.setContent(warden, warden, adModule, pushModule, weatherModule)
                    // With no detected location, an empty Location whose provider is "none" goes
                    // to the ad loader.
                    val location = MobileLocalNews.getDetectedLocation() ?: Location("none")
                    val hasShownCcpa = Persistence.hasShownCcpa(MobileLocalNews.getSharedPreferences(this))
                    // merge subscribes to all four loaders at once and completes only after every
                    // one has completed. An error from any one of them ends the whole chain in the
                    // error callback.
                    Observable.merge(
                            ComplianceModule.Loader.load(warden, hasShownCcpa),
                            HomescreenModule.Loader.load(warden),
                            RadarProvider.Loader.loadProvider(network, warden, weatherModule),
                            AdRequestLoader.create(this, location, adModule)
                    ).observeOn(AndroidSchedulers.mainThread())
                }
                .subscribe({ result ->
                    Timber.d("Loaded %s in %d ms", result.name, getElapsedMs() - result.elapsedMs)
                    // The log shows the time from the result's stamped start to now. For example,
                    // a result stamped at 300 ms and applied at 1200 ms logs 900 ms.
                    result.apply(this)
                }, { error ->
                    Timber.w(error, "Loading failed")
                    // After an error the subscription is over, so a retry has to build a new chain
                    // through load().
                    showFailure(error)
                }, {
                    // Reached only after every loader has completed. Loading is marked done before
                    // the router starts with the launching intent's data as its uri, and finishing
                    // here keeps back from returning to this screen.
                    app.setLoadingComplete()
                    startActivity(RouterActivity.IntentBuilder(MobileLocalNews.getClock().instant())
                            .setUri(intent.data, RouterActivity.SOURCE_APP)
                            .createIntent(this))
                    finish()
                })
    }

    /**
     * Public so a result's applier, which is handed this activity, can pass its module on to the
     * application.
     */
    fun applyComplianceModule(module: ComplianceModule) = app.setComplianceModule(module)

    fun applyHomescreenModule(module: HomescreenModule) = app.setHomescreenModule(module)

    private fun showFailure(error: Throwable) {
        val binding = LoadingFailedDialogBinding.inflate(layoutInflater)
        // The dialog shows the error's text. Hiding the report and select-app buttons leaves retry
        // as the only action.
        binding.debugText.text = error.toString()
        binding.reportIssueButton.visibility = View.GONE
        binding.selectAppButton.visibility = View.GONE
        failedDialog = Dialog(this).apply {
            setContentView(binding.root)
            // The dialog cannot be cancelled, so the user cannot dismiss it and be left on a
            // loading page with nothing running.
            setCancelable(false)
            show()
        }
        binding.retryButton.setOnClickListener {
            failedDialog?.dismiss()
            // Retry reruns load(), which resets the timer and replaces the loading subscription.
            load()
        }
    }
}
