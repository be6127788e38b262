/*
 * Robolectric tests of the article stream that a deep link to article a1 opens: paging to the next
 * article, sharing, the paywall meter and login, and font size. open starts the app on that link.
 * page fetches the WebView of the stream item at a layout position. ready hands that WebView's
 * client the signal the page's script would send, then idles the main looper so the work it
 * triggers runs. Steps that need a loaded page must come after ready, and actions that post to the
 * main thread need an idle before their effects are checked.
 */
package com.obdaro.android.mln.articles

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.view.KeyEvent
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.R
import com.obdaro.android.mln.articles.paywall.PaywallFragment
import com.obdaro.android.mln.articles.paywall.PaywallLoginActivity
import com.obdaro.android.mln.articles.web.ArticleStreamActivity
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.views.PagingLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowToast
import standin.Backend

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ArticleStreamTest {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): ArticleStreamActivity = AppRun.start("mln://nav/news/local/a1") as ArticleStreamActivity

    /**
     * A view holder exists only for positions the RecyclerView has laid out, so !! fails the test
     * when the position is not on screen.
     */
    private fun page(activity: ArticleStreamActivity, position: Int): WebView =
        activity.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForLayoutPosition(position)!!
            .itemView.findViewById(R.id.web_view)

    private fun ready(web: WebView) {
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "mlnsignal://ready")
        idle()
    }

    @Test
    fun pagingToTheNextArticleMetersItAndTheLoginScreenRefusesAnUnpaidUser() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val pager = list.layoutManager as PagingLayoutManager
        assertEquals(0, pager.activePosition)
        assertTrue(shadowOf(page(activity, 0)).lastLoadDataWithBaseURL.data.contains("The council voted 5-2"))

        shadowOf(activity).clickMenuItem(R.id.share)
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser intent carries the share intent in EXTRA_INTENT, and the shared text ends
        // with the article's URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://www.channel7.example/news/a1"))
        // The first article passes the meter, so no paywall overlay is up yet.
        assertTrue(activity.supportFragmentManager.fragments.none { it is PaywallFragment })

        // The page's script signals it is ready (Robolectric runs no script); then a drag reaches the next one, which
        // the meter (one free article) denies.
        ready(page(activity, 0))
        // Each round marks a drag start for the paging layout manager, scrolls 2000 px and idles;
        // after four rounds the pager must rest on position 1, not beyond it.
        repeat(4) {
            pager.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING)
            list.scrollBy(0, 2000)
            idle()
        }
        assertEquals(1, pager.activePosition)
        assertTrue(shadowOf(page(activity, 1)).lastLoadDataWithBaseURL.data.contains("About 2,000 homes"))
        // Its related articles (the next one aside) are shown once its page is ready and its ad slots answered.
        ready(page(activity, 1))
        val related = list.findViewHolderForLayoutPosition(1)!!.itemView.findViewById<TextView>(R.id.related_article)
        AppRun.waitFor { related.isShown }
        val firstRelated = list.findViewHolderForLayoutPosition(1)!!.itemView.findViewById<android.view.View>(R.id.related_1)
        assertEquals("City council approves new park", firstRelated.findViewById<TextView>(R.id.title_text).text.toString())
        // The meter's denial adds exactly one PaywallFragment; single() fails on none or on
        // several.
        val overlay = activity.supportFragmentManager.fragments.filterIsInstance<PaywallFragment>().single()
        overlay.requireView().findViewById<android.view.View>(R.id.actionButton).performClick()

        // Robolectric records a started activity without launching it, so the login screen is
        // built by hand from the intent that the overlay's button started.
        val login = Robolectric.buildActivity(PaywallLoginActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Need help?\nTap to email us", login.findViewById<TextView>(R.id.assist_text).text.toString())
        login.findViewById<EditText>(R.id.username).setText("reader@channel7.example")
        login.findViewById<EditText>(R.id.password).setText("secret")
        login.findViewById<android.view.View>(R.id.login_button).performClick()
        // waitFor yields the toast text once a toast has appeared.
        assertEquals("USER UNAUTHORIZED", AppRun.waitFor { ShadowToast.getTextOfLatestToast() })
        // A refused login leaves the login screen open and the paywall status unauthorized, and
        // the request reached the /mg2/DigitalAccess path.
        assertFalse(login.isFinishing)
        assertFalse(MLNSession.getExistingInstance(login).getPaywall()!!.status.isUserAuthorized)
        assertTrue(backend.posts.any { it.path == "/mg2/DigitalAccess" })
    }

    @Test
    fun fontSizeReachesThePage() {
        val activity = open()
        val web = page(activity, 0)
        // The font size reaches the page as a javascript:setFontSize(n) URL; this helper reads n
        // back from the last loaded URL and fails if that URL has any other form.
        fun sizeSent() = shadowOf(web).lastLoadedUrl.removePrefix("javascript:setFontSize(").removeSuffix(")").toInt()
        val before = sizeSent()
        // The menu's font size dialog: its slider, moved two steps up from the default (index 1).
        shadowOf(activity).clickMenuItem(R.id.changeFontSize)
        idle()
        // The dialog is found under the tag "dialog"; the cast fails if some other fragment holds
        // that tag.
        val dialog = activity.supportFragmentManager.findFragmentByTag("dialog") as FontSizeSelectionDialogFragment
        val slider = dialog.requireDialog().findViewById<SeekBar>(R.id.sizeSeeker)
        repeat(2) { slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        // Two steps up from the default must add 4 to the size sent, for example 16 becoming 20,
        // so each step adds 2.
        assertEquals(before + 4, sizeSent())
    }
}
