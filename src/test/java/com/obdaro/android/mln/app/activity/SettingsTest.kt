/*
 * Exercises the settings screens through the running app against the Backend rule. It covers the
 * entries that settings opens, the privacy (CCPA) flow, an empty privacy request, the push
 * customization screen and following a topic from an article. Screens are opened from the home
 * activity and followed to the activity they start. Subscriptions are checked by searching the
 * bodies that the backend recorded.
 */
package com.obdaro.android.mln.app.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.tabs.TabLayout
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdUtils
import com.obdaro.android.mln.app.onboarding.OnboardingActivity
import com.obdaro.android.mln.app.onboarding.clickOnPage
import com.obdaro.android.mln.app.onboarding.posted
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.settings.ccpa.CcpaActivity
import com.obdaro.android.mln.weather.search.WeatherSearchCompleteView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Backend

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SettingsTest {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    /**
     * Starts the app, launches the given intent from the home activity, and returns the activity
     * that AppRun.follow reports was started.
     */
    private fun open(intent: (Activity) -> Intent): Activity = AppRun.start().let { it.startActivity(intent(it)); AppRun.follow(it) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clicks the first TextView whose text matches exactly. first throws if there is none.
     */
    private fun Activity.clickText(text: String) {
        AppRun.views(window.decorView).first { it is TextView && it.text.toString() == text }.performClick()
        idle()
    }

    /**
     * Assumes the last fragment added is the preference fragment. The !! fails if the key has no
     * preference.
     */
    private fun CcpaActivity.preference(key: Int) =
            (supportFragmentManager.fragments.last() as PreferenceFragmentCompat).findPreference<Preference>(getString(key))!!

    @Test
    fun settingsOpensItsEntries() {
        val settings = open { SettingsActivity.getLaunchIntent(it) }
        // Clicks the three entries in order and collects the intent each one starts.
        val opened = listOf("News alerts", "Weather alerts", "Privacy").map { settings.clickText(it); shadowOf(settings).nextStartedActivity }
        assertEquals(listOf(PushType.NEWS, PushType.WEATHER), opened.take(2).map { it.getSerializableExtra(PushCustomizationActivity.EXTRA_PUSH_TYPE) })
        assertEquals(CcpaActivity.CcpaPage.CONTROLS.name, opened[2].getStringExtra(CcpaActivity.EXTRA_PAGE))
        settings.clickText("Article text size")
        // The font size entry adds a fragment tagged "font_size" rather than starting an activity.
        assertTrue((settings as SettingsActivity).supportFragmentManager.findFragmentByTag("font_size")!!.isAdded)
        settings.clickText("About")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun ccpaShowsPolicyTurnsTrackingOffAndBuildsTheRequest() {
        // The privacy page is reached through onboarding's policy button.
        val onboarding = AppRun.start(firstRun = true) as OnboardingActivity
        onboarding.clickOnPage(R.id.see_policy)
        val ccpa = AppRun.follow(onboarding) as CcpaActivity
        assertEquals("https://www.channel7.example/privacy", shadowOf(ccpa.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        shadowOf(ccpa).clickMenuItem(R.id.controls)
        idle()
        // Clicking the tracking preference turns it off. That changes both canTrack and the A9
        // privacy string to "1YY".
        ccpa.preference(R.string.PREFS_CCPA_CAN_TRACK).performClick()
        assertFalse(AdUtils.canTrack(ccpa))
        assertEquals("1YY", AdUtils.getA9PrivacyString(ccpa))
        ccpa.preference(R.string.PREFS_CCPA_REQUEST).performClick()
        idle()
        ccpa.findViewById<EditText>(R.id.fname).setText("Ann")
        ccpa.findViewById<EditText>(R.id.lname).setText("Lee")
        ccpa.findViewById<EditText>(R.id.email).setText("ann@example.com")
        // Selection index 5 of the state list.
        ccpa.findViewById<Spinner>(R.id.state_selector).setSelection(5)
        ccpa.findViewById<View>(R.id.request_delete).performClick()
        ccpa.findViewById<View>(R.id.send).performClick()
        // The started intent carries the email intent under EXTRA_INTENT, as a chooser does, so
        // the email is read from inside it.
        val email = AppRun.waitFor { shadowOf(ccpa).nextStartedActivity }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("privacy@channel7.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // The delete choice and the entered first and last names show up in the email body.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("I would like to delete my data.\n\nHere is my info:\n\nName: Ann Lee"))
    }

    @Test
    fun ccpaRequestRefusesAnEmptyForm() {
        // Opens the request page directly, with nothing filled in.
        val ccpa = open { CcpaActivity.newIntent(it, CcpaActivity.CcpaPage.REQUEST, true) }
        ccpa.findViewById<View>(R.id.send).performClick()
        idle()
        // The first missing field is reported as a toast, and no email is started.
        assertEquals("Missing first name", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(ccpa).nextStartedActivity)
    }

    @Test
    fun pushCustomizationListsTopicsAndWeatherChannelsAndTogglesPostTheSubscriptions() {
        // Clearing the posts means posted() only sees subscriptions sent during this test.
        backend.posts.clear()
        val push = open { PushCustomizationActivity.getLaunchIntent(it, PushType.NEWS) }
        assertTrue(AppRun.describe(push).contains("Local"))
        // The follow switch on the first tab subscribes to the local news topic.
        push.findViewById<View>(R.id.follow_switch).performClick()
        AppRun.waitFor { backend.posted("\"local-news\":true") }
        push.findViewById<TabLayout>(R.id.navigation_tabs).getTabAt(1)!!.select()
        idle()
        val menu = push.findViewById<Toolbar>(R.id.toolbar).menu
        // single() fails unless exactly one menu item is titled "Search".
        push.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (0 until menu.size()).map(menu::getItem).single { it.title == "Search" })
        idle()
        // Selecting Search puts a WeatherSearchCompleteView into the toolbar as an item's action
        // view.
        val field = (0 until menu.size()).firstNotNullOf { menu.getItem(it).actionView as? WeatherSearchCompleteView }
        field.setText("shel")
        // The typed text "shel" must come back as exactly one suggestion before it is confirmed.
        AppRun.waitFor { field.adapter.count == 1 }
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertTrue(AppRun.describe(push).contains("Shelbyville"))
        // The same switch now follows the chosen weather channel.
        push.findViewById<View>(R.id.follow_switch).performClick()
        AppRun.waitFor { backend.posted("\"wx-shelbyville\":true") }
    }

    @Test
    fun followingATopicFromAnArticlePostsTheSubscription() {
        backend.posts.clear()
        val article = AppRun.start("mln://nav/news/local/a1")
        // The view deally_bop on the article sends the local news subscription.
        article.findViewById<View>(R.id.deally_bop).performClick()
        AppRun.waitFor { backend.posted("\"local-news\":true") }
    }
}
