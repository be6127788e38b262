/*
 * Turns the tile server's series document into time-ordered radar steps with tile URLs, for both
 * the past radar layer and the forecast layer. A layer that is present but has no series gives an
 * empty sequence. A missing layer, or a failed request, ends in RadarRequestException.
 */
package com.obdaro.mlndata.weather.radar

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
class RadarServiceTest {
    @get:Rule
    val server = MockWebServer()

    /**
     * The radar timestamps come in descending order (200, 100), and the single forecast timestamp
     * lists its forecast times unordered (300, 200), so sorting is tested.
     */
    private val series = """{"seriesInfo": {"radar": {"series": [{"ts": 200}, {"ts": 100}]},
        "radarFcst": {"series": [{"ts": 100, "fts": [300, 200]}]}}}"""

    @Test
    fun seriesBecomeTileUrls() {
        val service = WeatherDotComRadarService(server.network())
        server.answer(series)
        val radar = service.getRadarSequence(RadarLayer.RADAR).toBlocking().single()
        // The series request goes to /v2/TileServer/series with the key as a query parameter.
        assertEquals("/v2/TileServer/series?apiKey=YOUR_API_KEY", server.takeRequest().path)
        // Steps are sorted ascending by time slice: 200, 100 becomes 100, 200.
        assertEquals(listOf(100L, 200L), radar.steps.map { it.timeSliceSecs })
        // Step URLs keep the service's own host; only requests made through the network are sent
        // to the local server.
        assertEquals("https://api.weather.com/v2/TileServer/tile/radar?apiKey=YOUR_API_KEY&ts=100", radar.steps[0].url.toString())
        // getUrlForTile joins its three numbers in argument order into the xyz parameter: 3, 5, 4
        // give "3:5:4".
        assertEquals("3:5:4", radar.steps[0].getUrlForTile(3, 5, 4).queryParameter("xyz"))

        server.answer(series)
        val forecast = service.getRadarSequence(RadarLayer.RADAR_FORECAST).toBlocking().single()
        // There is one forecast step per fts value, ordered ascending (200, then 300), each
        // keeping ts=100.
        assertEquals(listOf("ts=100&fts=200", "ts=100&fts=300"), forecast.steps.map { it.url.query()!!.substringAfter("apiKey=YOUR_API_KEY&") })

        server.answer("", 500)
        assertTrue(service.getRadarSequence(RadarLayer.RADAR).materialize().toBlocking().first().throwable is RadarRequestException)
    }

    @Test
    fun aLayerWithNoSeriesIsEmptyAndAMissingLayerFails() {
        val service = WeatherDotComRadarService(server.network())
        server.answer("""{"seriesInfo": {"radarFcst": {}}}""")
        // A layer with no series gives a sequence with no steps, not an error.
        assertEquals(emptyList<Any>(), service.getRadarSequence(RadarLayer.RADAR_FORECAST).toBlocking().single().steps)

        server.answer("""{"seriesInfo": {"radarFcst": {}}}""")
        // The same document lacks the radar layer, so asking for it fails.
        assertTrue(service.getRadarSequence(RadarLayer.RADAR).materialize().toBlocking().first().throwable is RadarRequestException)
    }
}
