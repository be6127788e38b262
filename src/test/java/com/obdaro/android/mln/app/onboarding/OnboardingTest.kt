/*
 * Robolectric tests that drive the first-run onboarding pager by clicks. One test walks it through
 * to the home screen, one skips the push step, and one covers a location lookup that never
 * answers. The helpers look up views only in the resumed fragment and idle the main looper after
 * each click, so each step sees the page the click led to. A class-wide backend rule records
 * posted requests, so the tests can poll for the topic subscriptions the app sends.
 */
package com.obdaro.android.mln.app.onboarding

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.button.MaterialButton
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.activity.HomeScreenActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import standin.Backend

/** The view [id] on the page the pager shows (the only resumed fragment). */
fun <T : View> FragmentActivity.onPage(id: Int): T = supportFragmentManager.fragments.single { it.isResumed }.requireView().findViewById(id)

/** Clicks [id] on the page the pager shows. */
fun FragmentActivity.clickOnPage(id: Int) {
    // The click may only post its work, such as a page change.
    onPage<View>(id).performClick()
    // Idling runs that posted work so the next onPage call finds the new resumed page.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * This locks posts while scanning, since requests may be recorded on other threads as the test
 * polls. It reads a clone of each body rather than the body itself.
 */
fun Backend.Rule.posted(text: String) = synchronized(posts) { posts.any { it.body.clone().readUtf8().contains(text) } }

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class OnboardingTest {
    companion object {
        /**
         * As a ClassRule, one backend serves every test in the class, and JvmField makes it the
         * public static field JUnit requires.
         */
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    @Test
    fun firstRunWalksOnboardingToHome() {
        val app = RuntimeEnvironment.getApplication()
        // A stored GPS fix lets the location page resolve without waiting for an update, and the
        // test later expects it to be named Shelbyville.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.41; longitude = -88.8; time = 1 })
        val onboarding = AppRun.start(firstRun = true) as OnboardingActivity
        // The privacy policy button stays an outline when tinted (a colour filter fills a shape with no solid colour).
        val outline = (onboarding.findViewById<View>(R.id.see_policy).background as RippleDrawable).findDrawableByLayerId(R.id.outline)
        assertEquals(Color.TRANSPARENT, (outline as GradientDrawable).color?.defaultColor)
        onboarding.clickOnPage(R.id.accept)
        // Readable buttons: white text on the tinted page, the tint on a white button, white on the tint the code sets.
        assertEquals(Color.WHITE, onboarding.onPage<MaterialButton>(R.id.skip_button).currentTextColor)
        assertEquals(Color.WHITE, onboarding.onPage<MaterialButton>(R.id.next_button).backgroundTintList!!.defaultColor)
        onboarding.clickOnPage(R.id.next_button)
        // On the push page, Next turns push on, and after that the page leaves the Next button
        // untinted.
        assertTrue(MobileLocalNews.getPushModule().pushManager.isPushEnabled)
        assertNull(onboarding.onPage<MaterialButton>(R.id.next_button).backgroundTintList)
        onboarding.clickOnPage(R.id.next_button)
        assertEquals(Color.WHITE, onboarding.onPage<MaterialButton>(R.id.next_button).backgroundTintList!!.defaultColor)
        onboarding.clickOnPage(R.id.location_button)
        // Permissions are granted on the shadow before the result is delivered, so the activity
        // finds them held.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val request = shadowOf(onboarding).lastRequestedPermission
        // IntArray(2) holds two zeros, which is PERMISSION_GRANTED for both permissions.
        onboarding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2))
        // The lookup and naming finish asynchronously, so the test polls instead of asserting at
        // once.
        AppRun.waitFor { onboarding.findViewById<TextView>(R.id.location_name).text == "Shelbyville" }
        onboarding.clickOnPage(R.id.next_button)
        assertTrue(AppRun.follow(onboarding) is HomeScreenActivity)
        val prefs = MobileLocalNews.getSharedPreferences(app)
        // Finishing onboarding must record both the onboarding and the CCPA screens as shown.
        assertTrue(Persistence.hasShownOnboarding(prefs) && Persistence.hasShownCcpa(prefs))
        assertEquals("wx-shelbyville", MobileLocalNews.getWeatherModule().state.resolvedLocationChannel.get().id)
        // The topic subscriptions reach the backend asynchronously, so the test polls until both
        // the weather channel and local news are posted.
        AppRun.waitFor { backend.posted("\"wx-shelbyville\":true") && backend.posted("\"local-news\":true") }
    }

    @Test
    fun notNowPassesOverTheTopicsWithPushOff() {
        val onboarding = AppRun.start(firstRun = true) as OnboardingActivity
        onboarding.clickOnPage(R.id.accept)
        onboarding.clickOnPage(R.id.skip_button)
        // Not now jumps past the topics straight to the weather location page and leaves push off.
        assertTrue(onboarding.supportFragmentManager.fragments.single { it.isResumed } is OnboardingWeatherLocationFragment)
        assertFalse(MobileLocalNews.getPushModule().pushManager.isPushEnabled)
    }

    @Test
    fun aLocationThatNeverComesLeavesNoRequestBehind() {
        val onboarding = AppRun.start(firstRun = true) as OnboardingActivity
        onboarding.clickOnPage(R.id.accept)
        onboarding.clickOnPage(R.id.next_button)
        onboarding.clickOnPage(R.id.next_button)
        onboarding.clickOnPage(R.id.location_button)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val request = shadowOf(onboarding).lastRequestedPermission
        onboarding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2))
        val locations = shadowOf(onboarding.getSystemService(LocationManager::class.java))
        // First the test waits for the GPS request to appear. The longer 3000 limit then lets the
        // page give up and remove it.
        AppRun.waitFor { locations.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // the page waits a second for a fix
        AppRun.waitFor(3_000) { locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() }
    }
}
