/*
 * Shows one weather channel's forecast page in a WebView. newInstance stores an optional channel
 * id in the arguments. onCreateView builds the page URL from the configured forecast host and that
 * id, or from the channel WeatherUtils resolves from the app's weather state when no id was given.
 * It loads the page only when a URL results.
 */
package com.obdaro.android.mln.weather.forecast

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.google.common.base.Optional
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.databinding.FragmentWeatherForecastBinding
import com.obdaro.android.mln.weather.WeatherUtils
import com.obdaro.mlndata.network.util.OkUtil
import com.obdaro.mlndata.weather.service.data.v1.WeatherServiceConfig
import okhttp3.HttpUrl

/**
 * A channel's forecast web page, https://{forecastWebpageHost}/forecast/v1/{channelId}.html (the host from the
 * WEATHER_SERVICE_CONFIG setting); with no channel given, the current weather channel's.
 */
class WeatherForecastFragment : Fragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentWeatherForecastBinding.inflate(inflater, container, false)
        val webView = binding.forecastWebview
        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, links the page follows load in this WebView rather than being
        // handed to another app.
        webView.webViewClient = WebViewClient()
        // A missing setting or host yields no URL, and the WebView then stays blank.
        forecastUrl()?.let(webView::loadUrl)
        return binding.root
    }

    private fun forecastUrl(): String? {
        val host = MobileLocalNews.getSettingRetriever()
                .getSettingForKey("WEATHER_SERVICE_CONFIG", OkUtil.mapJsonFromString(WeatherServiceConfig::class.java))
                .orNull()?.forecastWebpageHost ?: return null
        // An absent Optional stores a null string, so getString returns null here and the resolved
        // channel is used.
        val channelId = arguments?.getString(ARG_CHANNEL_ID) ?: WeatherUtils.resolveWeatherContentChannel(
                MobileLocalNews.getWeatherModule().state, MobileLocalNews.getPushModule().pushManager.weatherManager).id
        // addPathSegments splits "forecast/v1" into two segments and addPathSegment encodes the
        // id, so channel id abc ends the path in abc.html.
        return HttpUrl.Builder().scheme("https").host(host)
                .addPathSegments("forecast/v1").addPathSegment("$channelId.html").build().toString()
    }

    companion object {
        private const val ARG_CHANNEL_ID = "ARG_CHANNEL_ID"

        @JvmStatic
        fun newInstance(channelId: Optional<String>): WeatherForecastFragment = WeatherForecastFragment().apply {
            arguments = Bundle().apply { putString(ARG_CHANNEL_ID, channelId.orNull()) }
        }
    }
}
