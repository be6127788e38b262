/*
 * Loads the CCPA configuration from a MockWebServer three times and checks the result: full
 * settings, settings missing controls_detail, and a 500 reply. json builds a complete document in
 * which only the settings fragment varies.
 */
package com.obdaro.mlndata.compliance

import com.obdaro.mlndata.answer
import com.obdaro.mlndata.compliance.ccpa.CcpaConfiguration
import com.obdaro.mlndata.network
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class) // the network runs on RxJava's I/O scheduler, which needs Android's classes
class CcpaConfigurationTest {
    @get:Rule
    val server = MockWebServer()

    /**
     * The settings text is spliced in just before "controls", so it must end with a comma. An
     * empty string leaves settings out altogether.
     */
    private fun json(settings: String) = """{"live": true, "ccpa_url": "https://station.example/privacy",
        "warm_welcome": {"title": "t", "body": "b", "disclaimer": "d", "button_to_privacy": "p", "button_accept": "a"},
        $settings
        "controls": {"targeting": "t", "targeting_detail": "d", "do_not_sell": "n", "dns_detail": "nd"},
        "request": {"page_title": "p", "station_email": "e", "preference_label": "l", "access_label": "a", "delete_label": "x"}}"""

    @Test
    fun goodPartialAndFailedConfigurations() {
        server.answer(json(""""settings": {"controls": "c", "controls_detail": "cd"},"""))
        val network = server.network()
        val good = CcpaConfiguration.create(network, "compliance.example", "2195").toBlocking().value()
        // The path is built from the app id; the compliance.example host is replaced by the
        // interceptor.
        assertEquals("/compliance/ccpa/v1/2195.json", server.takeRequest().path)
        assertFalse(good.isErrorConfig)
        assertTrue(good.isLive && good.shouldShowWarmWelcome)
        assertEquals("https://station.example/privacy", good.ccpaUrl)

        server.answer(json(""""settings": {"controls": "c"},"""))
        val partial = CcpaConfiguration.create(network, "compliance.example", "2195").toBlocking().value()
        // Leaving out controls_detail yields exactly one error message and makes isLive false,
        // even though the document says "live": true.
        assertEquals(listOf("CcpaSettingsText: missing controls summary."), partial.errors)
        assertFalse(partial.isLive)

        server.answer("", 500)
        // A 500 still emits a value rather than an error: a configuration flagged as the error
        // config.
        assertTrue(CcpaConfiguration.create(network, "compliance.example", "2195").toBlocking().value().isErrorConfig)
    }
}
