/*
 * Shows the radar map settings inside a BottomDialogFragment, where the user picks a map type from
 * three radio preferences and a layer opacity from a percent preference. The companion's
 * bottomDialog puts the starting map type and opacity into the content arguments, and
 * onCreatePreferences reads them back under the same keys. onAttach takes the hosting dialog's
 * requester as the listener. Both radio selections and percent changes go to that listener, and
 * each call passes this fragment along with the new value.
 */
package com.obdaro.android.mln.weather.radar.settings

import android.content.Context
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.views.BottomDialogFragment
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.views.preferences.PercentPreference
import com.ixrotor.android.mln.views.preferences.RadioPreferenceGroupHelper

/**
 * An Android style preference fragment that handles interaction for choosing map settings
 */
class MapSettingsPreferenceFragment : PreferenceFragmentCompat(), PercentPreference.OnPercentChangedListener {
    private var listener: OnMapSettingsChangedListener? by WeakRef(null)

    private lateinit var opacityPreference: PercentPreference
    private lateinit var radioGroup: RadioPreferenceGroupHelper<MapType>

    private val parentDialog get() = parentFragment as? BottomDialogFragment

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The hosting dialog's requester must implement OnMapSettingsChangedListener; any other
        // requester, or no BottomDialogFragment parent, throws IllegalStateException.
        val listener = parentDialog?.requester as? OnMapSettingsChangedListener
                ?: throw IllegalStateException("Unable to show MapSettingsPreferenceFragment without being hosted in a dialog hosted by OnMapSettingsChangedListener")

        this.listener = listener
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // A stored name that matches no MapType makes valueOf throw IllegalArgumentException, and
        // missing arguments throw IllegalStateException.
        val mapType = arguments?.getString(ARG_MAP_MODE_NAME)?.let { MapType.valueOf(it) }
                ?: throw IllegalStateException("Must specify a valid map mode")

        // The -1f default marks a missing value because it fails the range check: 0.75 passes,
        // while -1 or 1.2 throws.
        val opacity = arguments?.getFloat(ARG_OPACITY, -1f)?.takeIf {
            it in 0f..1f
        } ?: throw IllegalStateException("Must specify a valid opacity")

        setPreferencesFromResource(R.xml.weather_radar_map_settings, null)
        // Maps each radio preference to a MapType and preselects mapType; the build callback
        // passes the value it receives to the listener.
        radioGroup = RadioPreferenceGroupHelper.Builder(preferenceManager, mapType)
                .find(R.string.map_settings_pref_style_standard, MapType.STANDARD)
                .find(R.string.map_settings_pref_style_satellite, MapType.SATELLITE)
                .find(R.string.map_settings_pref_style_hybrid, MapType.HYBRID)
                .build { listener?.onMapTypeChanged(this, it) }

        // The value is set before the fragment becomes the preference's listener, so the initial
        // assignment cannot reach onPercentChanged; a missing key or a preference of another type
        // throws.
        opacityPreference = (findPreference<Preference>(getString(R.string.map_settings_pref_key_opacity)) as? PercentPreference)?.apply {
            value = opacity
            this.listener = this@MapSettingsPreferenceFragment
        } ?: throw IllegalStateException("Unable to find preference for ${resources.getResourceEntryName(R.string.map_settings_pref_key_opacity)}")
    }

    override fun onPercentChanged(preference: PercentPreference, percent: Float) {
        listener?.onOpacityChanged(this, percent)
    }

    /**
     * The display opacity currently set through our [Preference]
     */
    val opacity get() = opacityPreference.value

    /**
     * The map type currently selected through our [Preference]s from the supported options
     */
    val mapType get() = radioGroup.selectedValue

    /**
     * Our interface to allow anyone listening to a new map type or opacity to be selected from our [Preference]'s
     * [OnMapSettingsChangedListener.onMapTypeChanged] or [OnMapSettingsChangedListener.onOpacityChanged] respectively
     */
    interface OnMapSettingsChangedListener {
        fun onMapTypeChanged(fragment: MapSettingsPreferenceFragment, mapType: MapType)
        fun onOpacityChanged(fragment: MapSettingsPreferenceFragment, opacity: Float)
    }

    companion object {
        private const val ARG_MAP_MODE_NAME = "ARG_MAP_MODE_NAME"
        private const val ARG_OPACITY = "ARG_OPACITY"

        /**
         * Returns the builder rather than a built dialog; any contentArgs already on it are kept
         * and extended with the two keys that onCreatePreferences requires.
         */
        @JvmStatic
        fun bottomDialog(mapType: MapType, opacity: Float) =
                BottomDialogFragment.Builder(MapSettingsPreferenceFragment::class.java).also {
                    it.contentArgs = (it.contentArgs ?: Bundle()).apply {
                        putString(ARG_MAP_MODE_NAME, mapType.name)
                        putFloat(ARG_OPACITY, opacity)
                    }
                }
    }
}
