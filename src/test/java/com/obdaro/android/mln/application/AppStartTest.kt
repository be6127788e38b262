/*
 * Robolectric tests of app start-up and link routing. AppRun.start launches the app, optionally
 * with a link, and returns the activity that ends up in front. AppStartTest runs under the Backend
 * class rule, so one backend serves all its tests. AppLoadingFailureTest has no such rule and so
 * reaches the retry path. The router test calls RouterActivity.routeIntents directly and compares
 * the class names the returned intents target, so it needs no started activity.
 */
package com.obdaro.android.mln.application

import android.os.Looper
import android.widget.TextView
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.activity.HomeScreenActivity
import com.obdaro.android.mln.app.activity.RouterActivity
import com.obdaro.android.mln.articles.web.ArticleStreamActivity
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.Backend

/**
 * Robolectric's Conscrypt security provider is switched off for this class, so TLS goes through
 * the JVM's default provider.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AppStartTest {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    @Test
    fun startLoadsEverythingAndRoutesHome() {
        val activity = AppRun.start()
        assertTrue(activity is HomeScreenActivity)
        assertTrue(MobileLocalNews.isLoadingComplete())
        // The order of the category ids is checked as well as membership, so a missing, extra or
        // reordered category fails.
        assertEquals(listOf("news", "weather", "listen", "alerts"), MobileLocalNews.getContentRetriever().categories.map { it.id })
        assertTrue(MobileLocalNews.getComplianceModule().ccpaConfig.isLive)
        assertFalse(MobileLocalNews.getHomescreenModule().config.pages.isEmpty())
        assertTrue(MobileLocalNews.getWeatherModule().radarProvider != null)
    }

    @Test
    fun deepLinkOpensItsScreen() {
        assertTrue(AppRun.start("mln://nav/news/local") is ViewCategoryActivity)
    }

    @Test
    fun routerMapsNavJumpAndUnknownLinks() {
        val context = RuntimeEnvironment.getApplication()
        // Routes a link with the other arguments null or false and reduces each intent to the
        // class it targets; !! fails the test if an intent has no explicit component.
        fun route(link: String) = RouterActivity.routeIntents(context, link, null, null, false).map { it.component!!.className }
        val home = HomeScreenActivity::class.java.name
        // Every known link yields two intents, home first and the target second; the unknown host
        // in the last case yields home alone.
        assertEquals(listOf(home, ViewCategoryActivity::class.java.name), route("mln://nav/news"))
        assertEquals(listOf(home, ViewCategoryActivity::class.java.name), route("mln://nav/news/local"))
        // A third nav segment, here a1, leads to the article stream instead of the category view;
        // the jump form reaches the same two screens through its type segment.
        assertEquals(listOf(home, ArticleStreamActivity::class.java.name), route("mln://nav/news/local/a1"))
        assertEquals(listOf(home, ViewCategoryActivity::class.java.name), route("mln://jump/subcategoryType/weather"))
        assertEquals(listOf(home, ArticleStreamActivity::class.java.name), route("mln://jump/subcategoryType/article/article/a1"))
        assertEquals(listOf(home), route("mln://elsewhere/x"))
    }
}

/**
 * Kept in its own class so that it runs without the class rule above.
 */
@RunWith(RobolectricTestRunner::class)
class AppLoadingFailureTest {
    @Test
    fun loadingFailureShowsTheRetryDialog() {
        // No back end: the settings can't load.
        val activity = AppRun.start(timeoutMs = 3_000)
        // Start is given a 3,000 ms timeout; idling the main looper then runs what is still
        // queued, such as showing the dialog, before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // Start-up stays on the loading activity and routes no further.
        assertTrue(activity is com.obdaro.android.mln.application.loading.AppLoadingActivity)
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.retry_button).isShown)
    }
}
