/*
 * Calls WeatherService.Impl against MockWebServer for current conditions and for alerts. A full
 * conditions reply is parsed, while a reply holding only a temperature gives an empty stream
 * rather than an error. Alerts are passed through expiry and minimum-severity filters and then
 * reduced to the single most important one; a failed call surfaces as OkNetworkException.
 */
package com.obdaro.mlndata.weather

import com.obdaro.mlndata.answer
import com.obdaro.mlndata.network
import com.obdaro.mlndata.network.OkNetworkException
import com.obdaro.mlndata.network.util.OkUtil
import com.obdaro.mlndata.weather.service.WeatherService
import com.obdaro.mlndata.weather.service.data.v1.AlertSeverity
import com.obdaro.mlndata.weather.service.data.v1.WeatherServiceConfig
import com.obdaro.mlndata.weather.service.util.Alerts
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class WeatherServiceTest {
    @get:Rule
    val server = MockWebServer()

    /**
     * Built on first use inside a test. The two hosts in the config are replaced by the
     * interceptor with the local server.
     */
    private val service by lazy {
        val config = OkUtil.gson().fromJson("""{"currentConditionsHost": "wx.example", "weatherAlertsHost": "alerts.example"}""",
            WeatherServiceConfig::class.java)
        WeatherService.Impl(server.network(), config)
    }

    @Test
    fun conditionsForAChannel() {
        server.answer("""{"location": {"latitude": 44.9, "longitude": -93.2}, "timestamp": {"epoch": 1700000000},
            "temperature": {"fahrenheit": 71.5, "celsius": 21.9}, "conditions": {"label": "Sunny", "icon": {"url": "https://i.example/sun.png"}}}""")
        val conditions = service.getCurrentConditions("wx1").toBlocking().single()
        // Conditions are requested at /conditions/v1/<channel id>.json.
        assertEquals("/conditions/v1/wx1.json", server.takeRequest().path)
        // METRIC picks the celsius value, 21.9, not fahrenheit 71.5; the zero delta demands an
        // exact match.
        assertEquals(21.9, conditions.temperature.tempForUnit(WeatherService.Units.METRIC), 0.0)
        assertEquals("https://i.example/sun.png", conditions.conditions.icon.url)

        server.answer("""{"temperature": {"fahrenheit": 70}}""")
        // A reply with no location, timestamp or conditions yields zero items and no error.
        assertEquals(0, service.getCurrentConditions("wx1").count().toBlocking().single())
    }

    @Test
    fun alertsForAChannel() {
        // Builds one alert. Only the expires offset, a date-time string, varies in time; updated
        // and expires epochs are fixed small numbers.
        fun alert(title: String, severity: String, expires: String) =
            """{"title": "$title", "severity": "$severity", "updated": {"epoch": 1}, "expires": {"epoch": 2, "offset": "$expires"}}"""
        // Four alerts: Flood Watch is moderate and Wind Warning severe, both expiring in the
        // future; Old Storm is extreme but expired; Frost is minor.
        server.answer("""{"alerts": [${alert("Flood Watch", "moderate", "2099-01-01T00:00:00-06:00")},
            ${alert("Old Storm", "extreme", "2000-01-01T00:00:00Z")}, ${alert("Wind Warning", "severe", "2099-01-01T00:00:00Z")},
            ${alert("Frost", "minor", "2099-01-01T00:00:00Z")}]}""")
        // Trace: the expiry filter removes Old Storm and the MODERATE minimum removes Frost.
        // GET_MOST_IMPORTANT then reduces Flood Watch and Wind Warning to Wind Warning, the more
        // severe. Without the expiry filter, the extreme Old Storm would be expected to win
        // instead.
        val worst = service.getAlertsForChannel("wx1")
            .filter(Alerts.filterExpiredAlerts(ZonedDateTime.now()))
            .filter(Alerts.filterMinimumSeverity(AlertSeverity.MODERATE))
            .reduce(Alerts.GET_MOST_IMPORTANT)
            .toBlocking().single()
        assertEquals("/alerts/v1/wx1.json", server.takeRequest().path)
        assertEquals("Wind Warning", worst.title)

        server.answer("", 503)
        // A 503 ends the alerts stream with an OkNetworkException.
        assertTrue(service.getAlertsForChannel("wx1").materialize().toBlocking().first().throwable is OkNetworkException)
    }
}
