package com.obdaro.android.mln.ads

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.ixrotor.android.mln.views.BannerAdView
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.ads.mediation.mln.MlnStreamRequest
import com.obdaro.android.mln.ads.networks.mln.MlnBannerView
import com.obdaro.android.mln.ads.views.appopen.AppOpenAdFragment
import com.obdaro.android.mln.application.MobileLocalNews
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import com.squareup.picasso.Picasso
import standin.Backend

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = [AdsRunTest.ShadowFinishingWebView::class])
class AdsRunTest {
    /** A page given as data finishes loading at once (Robolectric's WebView never finishes one), as a house banner's does. */
    @Implements(WebView::class)
    class ShadowFinishingWebView : ShadowWebView() {
        @RealObject private lateinit var view: WebView

        @Implementation
        override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
            webViewClient?.onPageFinished(view, historyUrl)
        }
    }

    companion object {
        private lateinit var backend: Backend

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = Backend.start()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.close()
    }

    private fun views(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) } } ?: emptySequence())

    private fun bannerShown(activity: Activity): Boolean {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (views(activity.window.decorView).any { it is MlnBannerView && it.parent is BannerAdView }) return true
            Thread.sleep(50)
        }
        return false
    }

    @Before
    fun freshPicasso() {
        // a device starts each run in a new process; here Picasso's singleton (the ads' images) outlives earlier test classes
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        Picasso.setSingletonInstance(Picasso.Builder(RuntimeEnvironment.getApplication()).build())
    }

    @Test
    fun startShowsTheAppOpenAdAndTheFrontPageAdsAndAnArticleBannerFallsPastNoInventory() {
        val home = AppRun.start() as FragmentActivity
        assertTrue("app open " + home.supportFragmentManager.fragments, home.supportFragmentManager.fragments.any { it is AppOpenAdFragment })
        assertTrue("box", MobileLocalNews.getAdModule().frontPageAd is MlnStreamRequest.Response.Box)
        assertTrue("home banner", bannerShown(home))
        assertTrue(bannerShown(AppRun.start("mln://nav/news/local/a1")))
    }
}
