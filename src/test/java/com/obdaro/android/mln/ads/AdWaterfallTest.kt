/*
 * Runs the in-stream ad waterfall end to end against a local MockWebServer. Nativo is first in
 * networkOrder and yields only a placeholder, so the mediator falls through to the house MLN
 * network. The house network fetches its ad from /ads using the configured request URL, and its
 * Feed data then reports impressions and clicks to /imp and /click. The test checks the macro
 * values sent in each URL, and that a repeated impression is reported only once.
 */
package com.obdaro.android.mln.ads

import com.obdaro.ads.config.AdConfiguration
import com.obdaro.ads.config.AdGsonAdapter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.NetworkType
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.mediation.mln.MlnAdNetwork
import com.obdaro.android.mln.ads.mediation.nativo.NativoAdNetwork
import com.obdaro.android.mln.ads.mediation.nativo.NativoAdRequest
import com.obdaro.android.mln.ads.networks.mln.stream.MlnStreamData
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.network.OkNetwork
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import rx.observers.TestSubscriber
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = MobileLocalNews::class)
class AdWaterfallTest {
    /**
     * A single server serves every request in the test. Its port is read back into the URLs of the
     * configuration.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Only /ads gets the filled ad JSON; the tracking endpoints get an empty body, which
            // is enough for them to be recorded.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.requestUrl.encodedPath() != "/ads") "" else """{"rc": "FILLED", "ads": [{"id": "42", "type": "FEED",
                    "clickActionUrl": "https://station.example/promo", "text": {"title": "Our app", "content": "Get it", "image": "http://127.0.0.1/a.png"}}]}""")
        }
        // Port 0 lets the system pick a free port, so it has to be read from server.port
        // afterwards.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun nativoNoFillFallsThroughToTheMlnHouseAdWhichTracksItsImpressionAndClick() {
        val base = "http://127.0.0.1:${server.port}"
        // AdGsonAdapter is registered so each network's config is parsed for its type. The Nativo
        // section URL is keyed by "7", the same subcategory id that the targeting passes.
        val config = AdGsonAdapter.adapt(GsonBuilder()).create().fromJson("""{"networks": [
            {"id": "nativo", "type": "NATIVO", "config": {"sectionUrls": {"android": {"7": "https://station.example/local"}}}},
            {"id": "house", "type": "MLN", "config": {"requestUrl": "$base/ads?app=_APP_ID_&type=_AD_TYPE_ID_&sub=_SUBCATEGORY_ID_",
                "impressionUrl": "$base/imp?ad=_AD_ID_", "clickUrl": "$base/click?ad=_AD_ID_&type=_CLICK_TYPE_ID_"}}],
            "placements": {"category": {"inStream": {"networkOrder": [{"networkId": "nativo"}, {"networkId": "house"}]}}}}""",
            AdConfiguration::class.java)
        val context = RuntimeEnvironment.getApplication()
        val network = OkNetwork(OkHttpClient())
        // Each NetworkType in the config is built by its own factory. A type with no factory here
        // could not be created.
        val manager = AdManager(config, mapOf(NetworkType.NATIVO to NativoAdNetwork.Factory(context),
            NetworkType.MLN to MlnAdNetwork.Factory(network)), emptyMap())

        // The third targeting value, "7", is what later appears as the sub parameter of the ad
        // request.
        val mediator = manager.createStreamMediator(ContextId.CATEGORY, AdTargeting("5", "News", "7", "Local"))
        // Subscribing before the request starts lets this subscriber see the placeholder that
        // Nativo emits during the waterfall.
        val placeholders = TestSubscriber<Any>().also { mediator.observePlaceholder().subscribe(it) }
        val ads = TestSubscriber<AdResponse.Stream>().also { mediator.request(context).subscribe(it) }
        // Blocks until the stream response arrives, which only happens after Nativo has fallen
        // through to the house network.
        AppRun.waitFor { ads.onNextEvents.isNotEmpty() }

        assertTrue(placeholders.onNextEvents.single() is NativoAdRequest.PlaceholderResponse)
        // The cast fails if the house ad comes back as any type other than Feed.
        val feed = ads.onNextEvents.single().getStreamData(false) as MlnStreamData.Feed
        assertEquals(listOf("42", "Our app", "Get it"), listOf(feed.ad.id, feed.title, feed.content))
        feed.ad.onImpression()
        // This second impression must not send a second /imp request; the check follows below.
        feed.ad.onImpression()
        feed.ad.onClick(context)

        // the tracking calls go out on the I/O scheduler, in either order
        val urls = List(3) { server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl }.sortedBy { listOf("/ads", "/imp", "/click").indexOf(it.encodedPath()) }
        assertEquals(listOf("/ads", "/imp", "/click"), urls.map { it.encodedPath() })
        // A short wait that must find no fourth request, so the repeated impression was dropped.
        assertNull("one impression only", server.takeRequest(300, TimeUnit.MILLISECONDS))
        // _AD_TYPE_ID_ became "2" and _SUBCATEGORY_ID_ became the targeting's "7".
        assertEquals(listOf("2", "7"), listOf(urls[0].queryParameter("type"), urls[0].queryParameter("sub")))
        // The ad id "42" fills _AD_ID_ in both tracking URLs, and the click sends _CLICK_TYPE_ID_
        // as "0".
        assertEquals(listOf("42", "42", "0"), listOf(urls[1].queryParameter("ad"), urls[2].queryParameter("ad"), urls[2].queryParameter("type")))
    }
}
