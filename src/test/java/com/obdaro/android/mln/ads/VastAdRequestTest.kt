/*
 * Checks how the VAST network builds its pre-roll tag URL. Known bracketed macros are filled from
 * the app, the device, the targeting and the stored tracking choice. An unknown macro is left as
 * written. Only the MEDIA context gets a video request.
 */
package com.obdaro.android.mln.ads

import android.location.Location
import android.net.Uri
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.mediation.vast.VastAdNetwork
import com.obdaro.android.mln.application.MobileLocalNews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VastAdRequestTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The x parameter uses a macro the network does not know, so its value stays literally
     * "[OTHER]".
     */
    private val network = VastAdNetwork("https://127.0.0.1/vast?an=[APP_NAME]&ua=[DEVICE_UA]&c=[CATEGORY]&s=[SUBCATEGORY]" +
        "&lat=[LATITUDE]&lon=[LONGITUDE]&id=[AD_IDFA]&x=[OTHER]", null)
    /**
     * The names with spaces and symbols, and the coordinates with five decimals, show how values
     * are rewritten. For example, 40.71284 comes out as "40.71" and "Café & Weather" as
     * "Caf__Weather".
     */
    private val targeting = AdTargeting("5", "Local News", "7", "Café & Weather",
        location = Location("test").apply { latitude = 40.71284; longitude = -74.00601 }, size = AdTargeting.Size(640, 360))

    /**
     * Each call builds a new request, so a preference changed between calls shows up in the next
     * URL.
     */
    private fun tagUri(): Uri = network.createVideoRequest(ContextId.MEDIA, null)!!
        .requestAd(context, targeting).toBlocking().single().vastTagUri!!

    @Test
    fun tagMacrosAreFilledAndRdpFollowsTheTrackingSwitch() {
        val uri = tagUri()
        assertEquals(listOf("Sample Station App", "DoAppMLN/4", "Local_News", "Caf__Weather", "40.71", "-74.01", "[OTHER]", "0"),
            listOf("an", "ua", "c", "s", "lat", "lon", "x", "rdp").map { uri.getQueryParameter(it) })
        // The id macro is filled with the app's stored UUID.
        assertEquals(MobileLocalNews.getUUID(context), uri.getQueryParameter("id"))

        // commit() writes synchronously, so the next tag already sees that tracking is off.
        MobileLocalNews.getSharedPreferences(context).edit()
            .putBoolean(context.getString(R.string.PREFS_CCPA_CAN_TRACK), false).commit()
        // With tracking refused, rdp changes from "0" to "1".
        assertEquals("1", tagUri().getQueryParameter("rdp"))
    }

    @Test
    fun onlyMediaGetsAPreRoll() {
        // ARTICLE gets no request at all, not an empty one.
        assertNull(network.createVideoRequest(ContextId.ARTICLE, null))
    }
}
