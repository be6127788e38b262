/*
 * Parses homescreen JSON both directly and through the network loader. good holds one overlay page
 * with one live news_list widget. partial mixes a widget without a live field, a widget with live
 * set to false and a page of unknown type, and the test checks what survives and which issues are
 * recorded. Truncated JSON and a 404 both give the error configuration instead of throwing.
 */
package com.obdaro.mlndata.content.homescreen

import com.obdaro.mlndata.answer
import com.obdaro.mlndata.network
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class) // the network runs on RxJava's I/O scheduler, which needs Android's classes
class HomescreenConfigurationTest {
    @get:Rule
    val server = MockWebServer()

    /**
     * The live fragment goes in before category_id, so it must end with a comma, or be empty to
     * leave the field out. article_count is always 0 here.
     */
    private fun widget(id: String, live: String) = """{"id": "$id", "position": 0, "type": "news_list", $live
        "category_id": "news", "subcategory_id": "local", "config": {"hero": true, "article_count": 0}}"""

    private val good = """{"pages": [{"name": "Top", "type": "overlay", "live": true, "position": 0, "icon": "i.png",
        "content_blocks": [${widget("w1", "\"live\": true,")}]}]}"""

    @Test
    fun goodPartialAndBrokenJson() {
        val config = HomescreenConfiguration.createFromString(good)
        assertEquals(emptyList<ParseIssue>(), config.errors)
        val widget = config.pages.single().widgets.single() as Widget.NewsListWidget
        assertEquals("mln://nav/news/local", widget.contentUri)
        // article_count 0 in the JSON reads back as 1.
        assertEquals(1, widget.articleCount)

        val partial = HomescreenConfiguration.createFromString("""{"pages": [
            {"name": "Top", "type": "overlay", "live": true, "position": 0, "icon": "i.png",
             "content_blocks": [${widget("w1", "")}, ${widget("w2", "\"live\": false,")}]},
            {"name": "Odd", "type": "carousel", "live": true, "position": 1, "icon": "i.png"}]}""")
        // w1 has no live field and is dropped, while w2 is kept although its live is false. The
        // carousel page is dropped too, so only "Top" remains.
        assertEquals(listOf("w2"), partial.pages.single().widgets.map { it.id })
        // Issues are listed in the order found: the widget issue from the first page, then the
        // unknown section type.
        assertEquals(listOf(ParseIssue.Reason.WIDGET_MISSING_LIVE, ParseIssue.Reason.SECTION_UNKNOWN_TYPE), partial.errors.map { it.reason })

        assertTrue(HomescreenConfiguration.isErrorConfig(HomescreenConfiguration.createFromString("{\"pages\": [")))
    }

    @Test
    fun loaderReadsTheFeaturePageAndTurnsFailuresIntoAnErrorConfig() {
        server.answer(good)
        val network = server.network()
        val config = HomescreenConfiguration.create(network, "features.example", "2195").toBlocking().value()
        // The loader requests /featurepage/v1/<app id>.json; the features.example host is replaced
        // by the interceptor.
        assertEquals("/featurepage/v1/2195.json", server.takeRequest().path)
        assertEquals(1, config.pages.size)

        server.answer("", 404)
        assertTrue(HomescreenConfiguration.isErrorConfig(HomescreenConfiguration.create(network, "features.example", "2195").toBlocking().value()))
    }
}
