/*
 * Exercises ContentWarden over an MlnContentSource backed by MockWebServer. The first test reads
 * settings, category structure and a feed, then makes a second warden on the same source to show
 * that no further requests are made. The second test shows that a failed first fetch errors out.
 * Once content is held, a failing NETWORK_FIRST read returns the held articles, and
 * getContentIfNewer emits nothing on failure and only the new feed's articles on success.
 */
package com.obdaro.mlndata.content.warden

import com.obdaro.mlndata.answer
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.network
import com.obdaro.mlndata.network.OkNetworkException
import com.obdaro.mlndata.content.warden.ContentWarden.AppType.PHONE
import com.obdaro.mlndata.content.warden.ContentWarden.CachePolicy.NETWORK_FIRST
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class) // the network runs on RxJava's I/O scheduler, which needs Android's classes
class ContentWardenTest {
    @get:Rule
    val server = MockWebServer()

    /**
     * With these filters, the single subcategory left in the app document is "local": "old" (live
     * false), "ios" (iOS only) and "odd" (unknown type) are dropped. The "empty" category is
     * dropped too, since its only subcategory is dead.
     */
    private val converter = CategoryConverter.Builder().filterDead(true).filterEmpty(true)
        .filterDeviceTypes("android").filterUnknown(true).filterUnsupportedRadar(false).build()

    /**
     * COUNT is a string and AUDIENCE is an object, which exercise the integer conversion and the
     * object-as-string reads below.
     */
    private val app = """{"settings": {"name": "Station", "COUNT": "4", "AUDIENCE": {"orderDomain": "o.example"}},
        "categories": [{"id": "news", "type": 1, "subcategories": [
            {"id": "local", "type": "article_stream", "paths": ["news/local.json"]},
            {"id": "old", "type": "article", "live": false}, {"id": "ios", "type": "article", "deviceTypes": ["ios"]},
            {"id": "odd", "type": "hologram"}]},
          {"id": "empty", "subcategories": [{"id": "gone", "type": "article", "live": false}]}]}"""

    /**
     * a1 lists a video before an image and has a click action; a2 has neither media nor actions.
     * Their pubEpoch values are 2000 and 1000.
     */
    private val feed = """{"articles": [{"guid": "a1", "pubEpoch": 2000, "media": [{"mediaClass": "video", "url": "v.m3u8"},
        {"mediaClass": "image", "url": "i.jpg"}], "clickActions": [{"screenType": "article_viewer", "contentUri": "mln://nav/news/local/a1"}]},
        {"guid": "a2", "pubEpoch": 1000}]}"""

    /**
     * Blocks for the warden made from the app document. It throws if creation fails.
     */
    private fun warden(source: MlnContentSource) = ContentWarden.createForApp(source, "2195", PHONE).toBlocking().single()

    @Test
    fun settingsAndContentComeOnceThenFromTheCache() {
        server.answer(app)
        server.answer(feed)
        val source = MlnContentSource(server.network(), converter)
        val warden = warden(source)
        assertEquals("/feeds/app_2195/phone.json", server.takeRequest().path)
        assertEquals("Station", warden.getSettingForKey("name").get())
        // STRING_AS_INTEGER turns the string "4" into the number 4.
        assertEquals(4, warden.getSettingForKey("COUNT", RxDataUtils.STRING_AS_INTEGER).get())
        // An object-valued setting comes back as compact JSON text.
        assertEquals("""{"orderDomain":"o.example"}""", warden.getSettingForKey("AUDIENCE").get())

        val local = warden.categories.single().subcategories.single()
        // The subcategory's parent is the very category instance held by the warden, not a copy.
        assertSame(warden.categories[0], local.parent)
        val articles = warden.getContent(local).toList().toBlocking().single()
        assertEquals("/feeds/app_2195/news/local.json", server.takeRequest().path)
        assertEquals(listOf("a1", "a2"), articles.map { it.guid })
        // The primary media type is VIDEO, the class of a1's first media entry, even though an
        // image follows it.
        assertEquals(MediaItem.MediaType.VIDEO, articles[0].primaryMediaType)
        // The click action's contentUri string is parsed into an MlnNavUri.
        assertEquals(MlnNavUri("news", "local", "a1"), articles[0].clickAction.contentUri)

        warden(source).getContent(local).toList().toBlocking().single()
        // Still two requests: the second warden and its content read were both served from the
        // source's cache.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun aFailedFetchFailsUnlessSomethingIsCached() {
        server.answer("", 500)
        val source = MlnContentSource(server.network(), converter)
        // materialize turns the error into a notification, so the throwable can be read without
        // the blocking call throwing.
        val error = ContentWarden.createForApp(source, "2195", PHONE).materialize().toBlocking().first().throwable
        // The error is an OkNetworkException that keeps the HTTP response, here with code 500.
        assertEquals(500, (error as OkNetworkException).response.code())

        server.answer(app)
        server.answer(feed)
        val warden = warden(source)
        val local = warden.categories[0].subcategories[0]
        val held = warden.getContent(local).toList().toBlocking().single()
        server.answer("", 503)
        // NETWORK_FIRST tries the server first; on the 503 it falls back to the articles already
        // held.
        assertEquals(held, warden.getContent(local, NETWORK_FIRST).toList().toBlocking().single())
        server.answer("", 503)
        // On failure getContentIfNewer completes empty instead of erroring.
        assertEquals(0, warden.getContentIfNewer(local, held).count().toBlocking().single())
        server.answer("""{"articles": [{"guid": "a3", "pubEpoch": 3000}]}""")
        // The new feed holds only a3, with pubEpoch 3000, above a1's 2000, and a3 is what is
        // emitted.
        assertEquals(listOf("a3"), warden.getContentIfNewer(local, held).map { it.guid }.toList().toBlocking().single())
    }
}
