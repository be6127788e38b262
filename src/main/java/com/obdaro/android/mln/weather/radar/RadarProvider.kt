/*
 * Decides which radar backend the app uses and creates that backend's fragment. Loader reads a
 * JSON setting, parses it into ConfigData and maps its provider string to ProviderName. For BARON
 * it fetches a product config and then builds a Barons provider. A missing, unreadable or unknown
 * setting, or any Barons failure, ends in a Wsi provider instead. The chosen provider is wrapped
 * in a WeatherModule.RadarProviderApplier inside a LoadingResult, and newRadarFragment then picks
 * the fragment that matches the subclass.
 */
package com.obdaro.android.mln.weather.radar

import androidx.fragment.app.Fragment
import com.baronservices.velocityweather.Core.APIClient
import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.weather.radar.barons.BaronsProductConfig
import com.obdaro.android.mln.weather.radar.barons.mvp.BaronsRadarFragment
import com.obdaro.android.mln.weather.radar.twc.TwcRadarFragment
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.google.gson.annotations.Expose
import rx.Observable
import timber.log.Timber

sealed class RadarProvider
{
    class Wsi(val apiKey: String) : RadarProvider()
    // Constructing a Barons instance writes its key and secret into the shared APIClient
    // singleton, so later APIClient calls use the most recently built instance's credentials.
    class Barons(@Suppress("unused") val productConfig: BaronsProductConfig, accessKey: String, secretKey: String) : RadarProvider()
    {
        init
        {
            APIClient.getInstance().setKeyAndSecret(accessKey, secretKey)
        }
    }

    // The when covers every sealed subclass without an else, so adding a provider won't compile
    // until it gets a branch here.
    fun newRadarFragment(channelId: String?): Fragment =
            when (this)
            {
                is Wsi -> TwcRadarFragment.newInstance(apiKey, channelId)
                is Barons -> BaronsRadarFragment.newInstance(channelId)
            }

    enum class ProviderName
    {
        BARON, WSI
    }

    data class ConfigData(
            @Expose val provider: String?,
            @Expose val providerData: Data?
    )
    {
        data class Data(
                @Expose val accessKey: String?,
                @Expose val secretKey: String?
        )
    }

    object Loader
    {

        @JvmStatic
        fun loadProvider(
                network: OkNetwork,
                settings: SettingRetriever,
                module: WeatherModule
        ): Observable<LoadingResult>
        {
            // Taken before any parsing, so the LoadingResult records when this load began.
            val startTime = AppLoadingActivity.getElapsedMs()

            val providerConfigString = settings.getSetting("WEATHER_PROVIDER_CONFIG")
            // runCatching absorbs malformed JSON and leaves configData null. The provider name is
            // then null, and the else branch picks WSI.
            val configData: ConfigData? = providerConfigString?.let { jsonString ->
                runCatching {
                    OkUtil.gson().fromJson(jsonString, ConfigData::class.java)
                }
                        .getOrNull()
            }
            // valueOf matches constant names exactly, so "baron" or any unknown name throws. That
            // becomes null here and takes the else branch.
            val providerName = configData?.provider?.let { providerName ->
                try
                {
                    ProviderName.valueOf(providerName)
                }
                catch (e: IllegalArgumentException)
                {
                    null
                }
            }
            val result = when (providerName)
            {
                ProviderName.BARON ->
                {
                    Timber.d("Will create Barons RadarProvider")
                    // A BARON config without both keys is a stream error, so it falls back to WSI
                    // below.
                    configData?.providerData.let { providerData ->
                        if (providerData === null
                                || providerData.accessKey === null
                                || providerData.secretKey === null)
                        {
                            // The block is entered with plain let rather than ?.let, so a null
                            // configData or a null providerData still reaches this check and
                            // returns this error.
                            return@let Observable.error<RadarProvider>(IllegalStateException("Unable to create Barons radar with invalid config $providerConfigString"))
                        }
                        val accessKey = providerData.accessKey
                        val secretKey = providerData.secretKey
                        // A getConfig failure also surfaces as an error in this stream. The cast
                        // gives the Barons branch the same Observable<RadarProvider> type as the
                        // else branch.
                        BaronsProductConfig
                                .getConfig(network, accessKey)
                                .map { productConfig ->
                                    Barons(productConfig, accessKey, secretKey) as RadarProvider
                                }
                                .toObservable()
                    }
                }
                else ->
                {
                    Timber.d("Using WSI Radar provider")
                    // Emitting nothing relies on first() below to raise an error for the empty
                    // stream, which onErrorReturn then turns into Wsi.
                    Observable.empty<RadarProvider>()
                }
            }

            return result
                    .first()
                    // an empty or failed provider falls back to WSI
                    .onErrorReturn {
                        // The Wsi key comes from the same providerData.accessKey field that a
                        // Barons config uses, with an empty string when that field is absent.
                        Wsi(configData?.providerData?.accessKey ?: "")
                    }
                    // transform it to a LoadingResult
                    .map { provider ->
                        LoadingResult(
                                "RadarProviderLoader",
                                startTime,
                                WeatherModule.RadarProviderApplier(module, provider)
                        )
                    }
        }
    }
}
