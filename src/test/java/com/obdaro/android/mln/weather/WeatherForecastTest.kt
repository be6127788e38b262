/*
 * Checks which page the forecast WebView loads. For a channel id passed to
 * WeatherFragmentActivity, the page URL carries that id. With no channel, the fragment falls back
 * to the current weather channel. The loaded URL is also fetched over OkHttp to check that its
 * page names the channel.
 */
package com.obdaro.android.mln.weather

import android.os.Looper
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.google.common.base.Optional
import com.obdaro.android.mln.R
import com.obdaro.android.mln.weather.forecast.WeatherForecastFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import standin.Backend

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class WeatherForecastTest {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    @Test
    fun forecastPageOfAChannel() {
        WeatherApp.start()
        val activity = Robolectric.buildActivity(WeatherFragmentActivity::class.java, WeatherFragmentActivity.newIntent(
                RuntimeEnvironment.getApplication(), WeatherFragmentActivity.Feature.FORECAST, "wx-shelbyville")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val url = shadowOf(activity.findViewById<WebView>(R.id.forecast_webview)).lastLoadedUrl
        assertEquals("https://weather.mln.example/forecast/v1/wx-shelbyville.html", url)
        // The fetch runs on the test thread and blocks until the response arrives.
        assertTrue(OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string().contains("Shelbyville"))

        // With no channel given: the current weather channel's page.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = WeatherForecastFragment.newInstance(Optional.absent())
        // commitNow adds the fragment synchronously, so its view and first loaded URL exist on the
        // next line without idling.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals("https://weather.mln.example/forecast/v1/wx-springfield.html",
                shadowOf(fragment.requireView().findViewById<WebView>(R.id.forecast_webview)).lastLoadedUrl)
    }
}
