/*
 * Starts the whole app against the Backend rule and checks the visible ads. It checks the app-open
 * ad, the front-page box ad, banners on the home screen and on an article, and a banner after ads
 * are switched off and on. The WebView shadow makes data-loaded pages report that they finished.
 * Banners are found by polling the view tree until an MlnBannerView is placed directly in a
 * BannerAdView.
 */
package com.obdaro.android.mln.ads

import android.app.Activity
import android.graphics.Color
import android.widget.Button
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.ixrotor.android.mln.views.BannerAdView
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.mln.MlnStreamRequest
import com.obdaro.android.mln.ads.networks.mln.MlnBannerView
import com.obdaro.android.mln.ads.views.appopen.AppOpenAdFragment
import com.obdaro.android.mln.application.AdEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import standin.Backend

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = [AdsRunTest.ShadowFinishingWebView::class])
class AdsRunTest {
    /** A page given as data finishes loading at once (Robolectric's WebView never finishes one), as a house banner's does. */
    @Implements(WebView::class)
    class ShadowFinishingWebView : ShadowWebView() {
        /**
         * The real WebView that the shadow stands behind; it is passed to onPageFinished.
         */
        @RealObject private lateinit var view: WebView

        @Implementation
        override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
            // The base shadow still records the load before the finish callback runs.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
            // The page reports as finished with historyUrl as its URL. With no WebViewClient set,
            // nothing is called.
            webViewClient?.onPageFinished(view, historyUrl)
        }
    }

    companion object {
        /**
         * As a class rule, the backend is set up once and shared by every test in the class.
         */
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    /**
     * Waits through AppRun.waitFor until the banner's view sits directly inside a BannerAdView in
     * the window.
     */
    private fun showsBanner(activity: Activity) =
        AppRun.waitFor { AppRun.views(activity.window.decorView).any { it is MlnBannerView && it.parent is BannerAdView } }

    @Test
    fun startShowsTheAppOpenAdAndTheFrontPageAdsAndAnArticleBannerFallsPastNoInventory() {
        val home = AppRun.start() as FragmentActivity
        val appOpen = home.supportFragmentManager.fragments.filterIsInstance<AppOpenAdFragment>().single()
        // The call to action's text is in the tint, so its button draws no fill of its own.
        val cta = appOpen.requireView().findViewById<Button>(R.id.ctaButton)
        // The tint for the button's current state must have alpha 0. BLACK is only the default
        // used when no state matches, and its alpha is not 0.
        assertEquals(0, Color.alpha(cta.backgroundTintList!!.getColorForState(cta.drawableState, Color.BLACK)))
        assertTrue("box", MobileLocalNews.getAdModule().frontPageAd is MlnStreamRequest.Response.Box)
        showsBanner(home)
        // An article opened by its deep link must also end up showing a banner.
        showsBanner(AppRun.start("mln://nav/news/local/a1"))

        // Ads switched off and on again before the first fill, as a video going full screen and
        // back does, still get a banner.
        val again = Robolectric.buildActivity(home.javaClass, home.intent).create().start()
        (again.get() as AdEnabledActivity).apply { setAdsEnabled(false); setAdsEnabled(true) }
        showsBanner(again.resume().visible().get())
    }
}
