/*
 * Tests TwcRadarFragment on its map view in two setups. In the first, a followed channel is opened
 * through WeatherFragmentActivity. In the second, the fragment is hosted bare with no channel, and
 * the current channel's conditions card appears. Each step clicks a control or a sheet preference,
 * idles the main looper so posted work runs, and reads the result from the binding or the map. The
 * sheet helper finds a bottom dialog by tag and returns the preference fragment inside it.
 */
package com.obdaro.android.mln.weather

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import com.ixrotor.android.mln.views.preferences.PercentPreference
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.databinding.FragmentTwcRadarBinding
import com.obdaro.android.mln.views.BottomDialogFragment
import com.obdaro.android.mln.weather.radar.twc.TwcRadarFragment
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode
import com.wsi.mapsdk.map.WSIMapType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import standin.Backend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class TwcRadarTest {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    private fun sheet(fragment: TwcRadarFragment, tag: String): PreferenceFragmentCompat {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = fragment.childFragmentManager.findFragmentByTag(tag) as BottomDialogFragment
        return dialog.childFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat
    }

    /**
     * Uses window coordinates, so views under different parents can be compared for overlap.
     */
    private fun View.box() = IntArray(2).also { getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + width, it[1] + height) }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun radarForAChannel() {
        WeatherApp.start()
        // A followed channel: its radar is locked on it.
        MobileLocalNews.getPushModule().pushManager.weatherManager.addChannel(
                MobileLocalNews.getWeatherModule().discovery.lookupChannelById("wx-shelbyville").toBlocking().first())
        val activity = Robolectric.buildActivity(WeatherFragmentActivity::class.java, WeatherFragmentActivity.newIntent(
                RuntimeEnvironment.getApplication(), WeatherFragmentActivity.Feature.RADAR, "wx-shelbyville")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as TwcRadarFragment
        val binding = FragmentTwcRadarBinding.bind(fragment.requireView())
        // The map is taken from the bound view, so every assert below reads the live map state.
        val map = binding.mapView.wsiMap

        // Ready: the controls show, the map is on the channel with the first layer; the location is locked, so no conditions card.
        assertEquals(View.VISIBLE, binding.controls.root.visibility)
        assertEquals(39.41, map.cameraPosition.target.latitude, 1e-6)
        assertEquals(WSIMapRasterLayer.RADAR, map.activeRasterLayer)
        assertEquals(View.VISIBLE, binding.legend.visibility)
        assertEquals(View.GONE, binding.controls.conditionsWidget.visibility)

        // Play loops the frames with their times, and its button then shows pause; pause stops on the newest.
        fun View.drawn() = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
        // Native graphics mode, set on this test, makes draw render real pixels, so sameAs can
        // tell the play and pause icons apart.
        val play = binding.controls.actionButton.drawn()
        binding.controls.actionButton.performClick()
        // Two seconds of looper time let the loop advance, so the timestamp shows a frame time
        // rather than --:--.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(WSIMapRasterLayerDataDisplayMode.LOOPING, map.activeRasterLayerDataDisplayMode)
        assertNotEquals("--:--", binding.timestamp.text.toString())
        assertFalse("pause looks like play", binding.controls.actionButton.drawn().sameAs(play))
        // The legend lies clear of both buttons and of the progress that shows while playing.
        for (control in listOf(binding.controls.actionButton, binding.controls.layerButton, binding.controls.animationProgress)) {
            assertFalse(Rect.intersects(binding.legend.box(), control.box()))
        }
        binding.controls.actionButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Pausing stops on a single frame, which the map reports as STATIC.
        assertEquals(WSIMapRasterLayerDataDisplayMode.STATIC, map.activeRasterLayerDataDisplayMode)

        // The layer sheet switches the layer and closes; the settings sheet sets the map style and the opacity.
        binding.controls.layerButton.performClick()
        sheet(fragment, "LAYERS").findPreference<Preference>("Temperature")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WSIMapRasterLayer.TEMPERATURE, map.activeRasterLayer)
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.weather_radar_settings))
        val settings = sheet(fragment, "SETTINGS")
        settings.findPreference<Preference>("Dark")!!.performClick()
        // The opacity control is the first preference of the second group on the settings screen.
        // It is reached by index, so reordering that screen breaks this line.
        val opacity = (settings.preferenceScreen.getPreference(1) as PreferenceGroup).getPreference(0) as PercentPreference
        (settings as PercentPreference.OnPercentChangedListener).onPercentChanged(opacity, 0.25f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WSIMapType.DARK, map.mapType)
        // An opacity of 0.25 gives a transparency of 75, that is 100 minus 25, on the layer now
        // active.
        assertEquals(75, map.getRasterLayerTransparency(WSIMapRasterLayer.TEMPERATURE))
    }

    @Test
    fun conditionsCardFollowsTheWeatherChannel() {
        WeatherApp.start()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // With a null channel the fragment is not locked, so it shows the conditions card for the
        // current weather channel.
        activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, TwcRadarFragment.newInstance("sample-wsi-key", null)).commitNow()
        val fragment = activity.supportFragmentManager.fragments.single() as TwcRadarFragment
        val binding = FragmentTwcRadarBinding.bind(fragment.requireView())
        val card = binding.controls.conditionsWidget
        // The card fills in after the fragment is added, and the wait ends once its location name
        // is set.
        AppRun.waitFor { card.findViewById<TextView>(R.id.location_name).text.toString() == "Springfield" }
        assertEquals(View.VISIBLE, card.visibility)
        // Idling settles the layout before the two rectangles are compared.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("the radar's time lies clear of the card", Rect.intersects(card.box(), binding.timestamp.box()))

        // The card opens the channel's forecast.
        card.performClick()
        val forecast = shadowOf(activity).nextStartedActivity
        // Only the started activity's class is checked, not its extras.
        assertEquals(WeatherFragmentActivity::class.java.name, forecast.component!!.className)
    }
}
