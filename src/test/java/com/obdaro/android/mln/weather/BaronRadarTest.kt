/*
 * Tests which radar provider the loading code picks from a BARON provider config, and the radar
 * screen built on that provider. loadProvider feeds a settings retriever that overrides only
 * WEATHER_PROVIDER_CONFIG, runs RadarProvider.Loader against the app's network service and weather
 * module, and returns the provider the module then holds. The screen test adds BaronsRadarFragment
 * to a bare activity and reaches its map through the private mapManager field. It then works the
 * layer picker, settings sheet and play button, reading each result back from the map.
 */
package com.obdaro.android.mln.weather

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.baronservices.velocityweather.Map.Layer
import com.google.android.gms.maps.GoogleMap
import com.google.common.base.Optional
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.views.BottomDialogFragment
import com.obdaro.android.mln.weather.radar.RadarProvider
import com.obdaro.android.mln.weather.radar.barons.BaronsMapManager
import com.obdaro.android.mln.weather.radar.barons.mvp.BaronsRadarFragment
import com.obdaro.mlndata.content.SettingRetriever
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.fakes.RoboMenuItem
import rx.functions.Func1
import standin.Backend

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class BaronRadarTest {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    /** The radar provider the loading screen picks for this WEATHER_PROVIDER_CONFIG. */
    private fun loadProvider(config: String): RadarProvider {
        val settings = object : SettingRetriever {
            // Every other key falls through to the app's own retriever, so only the provider
            // config differs from a normal run.
            override fun getSettingForKey(key: String): Optional<String> =
                    if (key == "WEATHER_PROVIDER_CONFIG") Optional.of(config) else MobileLocalNews.getSettingRetriever().getSettingForKey(key)

            // The converting overload goes through the one above, so it sees the override too; an
            // absent value stays absent.
            override fun <T> getSettingForKey(key: String, converter: Func1<String, T>): Optional<T> =
                    getSettingForKey(key).transform { converter.call(it!!) }
        }
        val module = MobileLocalNews.getWeatherModule()
        // toBlocking().single() waits for the loader's one result and fails if it emits none or
        // several. The provider is read from the module after apply runs.
        RadarProvider.Loader.loadProvider(MobileLocalNews.getNetworkService(), settings, module).toBlocking().single().apply(null)
        return module.radarProvider
    }

    /**
     * Puts the given key fields, as raw JSON text, inside the providerData of a BARON config.
     */
    private fun baron(keys: String) = """{"provider": "BARON", "providerData": {$keys}}"""

    private fun sheet(fragment: Fragment, tag: String): PreferenceFragmentCompat {
        // Idling first lets the dialog's pending fragment transaction run, so the tag lookup finds
        // it. The preferences sit in the dialog's own container.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = fragment.childFragmentManager.findFragmentByTag(tag) as BottomDialogFragment
        return dialog.childFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat
    }

    @Test
    fun brokenBaronConfigFallsBackToWsi() {
        WeatherApp.start()
        // With both keys present and a product config for the access key, the result is the Barons
        // provider, whose primary layers come from that config.
        val loaded = loadProvider(baron(""""accessKey": "sample-baron-key", "secretKey": "s"""")) as RadarProvider.Barons
        assertEquals(listOf("Radar", "Satellite"), loaded.productConfig.primaryLayers.map { it.label })
        // A key missing, or no product config for the key: the WSI radar, with the access key.
        assertTrue(loadProvider(baron(""""accessKey": "sample-baron-key"""")) is RadarProvider.Wsi)
        assertEquals("unknown-key", (loadProvider(baron(""""accessKey": "unknown-key", "secretKey": "s"""")) as RadarProvider.Wsi).apiKey)
    }

    @Test
    fun layerPickerAndSettings() {
        WeatherApp.start()
        loadProvider(baron(""""accessKey": "sample-baron-key", "secretKey": "s""""))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = BaronsRadarFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // mapManager is private, so reflection reads it. mapExt is the map whose layers, camera,
        // type and animation the asserts check.
        val map = (BaronsRadarFragment::class.java.getDeclaredField("mapManager").apply { isAccessible = true }.get(fragment) as BaronsMapManager).mapExt
        fun layers() = map.getLayersByType(Layer::class.java).map { it.productCode }

        // The first primary layer, on the current weather channel.
        assertEquals(listOf("C39-0x0302-0"), layers())
        assertEquals(39.8, map.cameraPosition.target.latitude, 1e-6)

        // The picker switches the primary layer and adds a secondary one; the choice is kept.
        fragment.requireView().findViewById<View>(R.id.layer_button).performClick()
        val picker = sheet(fragment, "MAP_LAYER_PICKER_TAG")
        picker.findPreference<Preference>("Satellite")!!.performClick()
        picker.findPreference<Preference>("lightning")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The primary layer comes first, followed by the secondary one.
        assertEquals(listOf("C09-0x0381-0", "lightning"), layers())
        (picker.parentFragment as BottomDialogFragment).requireView().findViewById<View>(R.id.ok_button).performClick()

        // Settings: the map style.
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.weather_radar_settings))
        // The style preference's key is a string resource, so it is looked up through the
        // activity.
        sheet(fragment, "MAP_SETTINGS_PICKER_TAG").findPreference<Preference>(activity.getString(R.string.map_settings_pref_style_satellite))!!.performClick()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)

        // Play animates the map.
        fragment.requireView().findViewById<View>(R.id.action_button).performClick()
        assertTrue(map.isAnimating)
    }
}
