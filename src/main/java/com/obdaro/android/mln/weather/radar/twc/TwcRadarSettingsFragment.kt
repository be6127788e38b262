/*
 * Builds the preference list shown inside a bottom dialog, in one of two modes chosen by an
 * integer argument. Settings mode has a map-style radio group and an opacity percent control.
 * Layers mode has a radio group for layers and switches for overlays. onCreatePreferences builds
 * the preferences, and onActivityCreated then subscribes to the activity-scoped view model to push
 * its values into them, while user input goes back through the view model's setters. Labels come
 * from string resources looked up by name prefix, and any entry with no matching resource is left
 * out.
 */
package com.obdaro.android.mln.weather.radar.twc

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Transformations
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import com.obdaro.android.mln.R
import com.obdaro.android.mln.views.BottomDialogFragment
import com.ixrotor.android.mln.views.preferences.CategoryPreference
import com.ixrotor.android.mln.views.preferences.ConfigurableSwitchPreference
import com.ixrotor.android.mln.views.preferences.PercentPreference
import com.ixrotor.android.mln.views.preferences.PreferenceConfig
import com.ixrotor.android.mln.views.preferences.RadioPreferenceGroup
import com.wsi.mapsdk.map.WSIMapType

class TwcRadarSettingsFragment : PreferenceFragmentCompat(),
    PercentPreference.OnPercentChangedListener {

    companion object {

        private val ARG_PREF_TYPE = "ARG_PREF_TYPE"

        private val ARG_PREF_TYPE_SETTINGS = 1
        private val ARG_PREF_TYPE_LAYERS = 2

        /**
         * Reuses the builder's existing contentArgs bundle if it has one, so only the mode key is
         * added; onCreatePreferences reads that key back.
         */
        fun forSettings() = BottomDialogFragment.Builder(
            TwcRadarSettingsFragment::class.java
        ).apply {
            contentArgs = (contentArgs ?: Bundle()).apply {
                putInt(ARG_PREF_TYPE, ARG_PREF_TYPE_SETTINGS)
            }
        }

        fun forLayers() = BottomDialogFragment.Builder(
            TwcRadarSettingsFragment::class.java
        ).apply {
            contentArgs = (contentArgs ?: Bundle()).apply {
                putInt(ARG_PREF_TYPE, ARG_PREF_TYPE_LAYERS)
            }

            // Only the layers builder sets this; the settings builder keeps the builder's default.
            overridePeakHeight = false
        }
    }


    /**
     * Scoped to the activity, so every fragment of that activity shares this instance and its
     * values outlive this dialog.
     */
    private val viewModel by activityViewModels<TwcRadarSettingsViewModel>()

    /**
     * These fields stay null unless the matching mode built them, so the observers use safe calls
     * and do nothing for the other mode.
     */
    private var mapTypeGroup: RadioPreferenceGroup<WSIMapType>? = null

    private var opacityPref: PercentPreference? = null

    private var layerCategory: PreferenceGroup? = null
    private var layerGroup: RadioPreferenceGroup<String>? = null

    private var overlayCategory: PreferenceGroup? = null
    private var overlayGroup: List<ConfigurableSwitchPreference>? = null

    /**
     * Null when the host is not a BottomDialogFragment; the dismiss after a layer choice is then
     * skipped.
     */
    private val parentDialog get() = (parentFragment as? BottomDialogFragment)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val args = requireArguments()

        val screen = preferenceManager.createPreferenceScreen(context)

        // A missing argument yields null, matches neither constant and throws.
        when (args[ARG_PREF_TYPE]) {
            ARG_PREF_TYPE_SETTINGS -> createSettingsScreen(screen)
            ARG_PREF_TYPE_LAYERS -> createLayerScreen(screen)
            else -> throw IllegalStateException("Unknown preference type")
        }

        preferenceScreen = screen
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // distinctUntilChanged forwards a value only when it differs from the previous emission,
        // so repeats do not reset the radio group.
        Transformations.distinctUntilChanged(viewModel.mapType).observe(
            viewLifecycleOwner
        ) { type: WSIMapType ->
            this.mapTypeGroup?.setValue(type)
        }

        Transformations.distinctUntilChanged(viewModel.opacity).observe(
            viewLifecycleOwner
        ) { opacity: Float ->
            this.opacityPref?.value = opacity
        }

        // Not made distinct: every emission tears down and rebuilds the layer entries.
        viewModel.availableLayers.observe(
            viewLifecycleOwner
        ) { layers: Set<String> ->
            changeAvailableLayers(layers)
        }

        // The layer's name is the radio value, so it must match the strings in availableLayers.
        Transformations.distinctUntilChanged(viewModel.layer).observe(
            viewLifecycleOwner
        ) { layer: TwcRadarSettingsViewModel.Layer ->
            this.layerGroup?.setValue(layer.name)
        }

        viewModel.availableOverlays.observe(
            viewLifecycleOwner
        ) { overlays: Set<String> ->
            changeAvailableOverlays(overlays)
        }

        // Each switch ends up checked exactly when its key is in the set.
        Transformations.distinctUntilChanged(viewModel.overlays).observe(
            viewLifecycleOwner
        ) { overlays: Set<String> ->
            overlayGroup?.forEach { pref: ConfigurableSwitchPreference ->
                pref.isChecked = overlays.contains(pref.key)
            }
        }
    }

    private fun createSettingsScreen(pref: PreferenceScreen) {

        // Types without a "wsi_MapType" plus name resource are dropped, and because the map is
        // keyed by title, two types with the same title collapse to the last one.
        val mapTypes = WSIMapType.values().mapNotNull { type ->
            val localizedTitle = getLocalized(
                "wsi_MapType",
                type.name
            ) ?: return@mapNotNull null
            localizedTitle to type
        }.toMap()

        mapTypeGroup = pref.category(R.string.map_settings_pref_map_style_title).radioGroup(mapTypes) {
            config { setIconSpaceReserved(false) }
            onChange = viewModel::setMapType
        }

        opacityPref = pref.category(R.string.map_settings_pref_layer_opacity_title).let { category ->
            PercentPreference(category.context).also { percent ->
                category.addPreference(percent)
                // The fragment itself is the listener, and onPercentChanged forwards the value to
                // the view model.
                percent.listener = this@TwcRadarSettingsFragment
            }
        }
    }

    override fun onPercentChanged(preference: PercentPreference, percent: Float) {
        viewModel.setOpacity(percent)
    }

    private fun createLayerScreen(pref: PreferenceScreen) {

        // Both categories stay hidden until the rebuild methods give them at least one entry.
        layerCategory = pref.category(R.string.map_settings_cat_layer_title).apply {
            isVisible = false
        }

        overlayCategory = pref.category(R.string.map_settings_cat_overlay_title).apply {
            isVisible = false
        }
    }

    private fun changeAvailableLayers(layers: Set<String>) {

        // In settings mode this category is null, so the still-registered observer returns here.
        val category = layerCategory ?: return
        // The selection is read before removeAll clears the group, so a layer chosen earlier is
        // reapplied to the rebuilt group.
        val currLayer = layerGroup?.selectedValue
        layerGroup = null
        category.removeAll()

        val layerTitles = layers.mapNotNull { layer ->
            val localizedTitle = getLocalized(
                "wsi_Layer",
                layer
            ) ?: return@mapNotNull null
            localizedTitle to layer
        }.toMap()

        layerGroup = category.radioGroup(layerTitles) {
            config { setIconSpaceReserved(false) }
            // Picking a layer stores it and closes the dialog in one step.
            onChange = { layer ->
                viewModel.setLayer(layer)
                parentDialog?.dismiss()
            }
        }.also { group ->
            if (currLayer != null) {
                group.setValue(currLayer)
            }
            // Stays hidden when no layer in the set had a localized title.
            category.isVisible = group.preferences.isNotEmpty()
        }
    }

    private fun changeAvailableOverlays(overlays: Set<String>) {

        val category = overlayCategory ?: return
        // Saves the keys of the checked switches, so a new overlay set keeps those still offered
        // checked, for example {A} checked with new set {A,B} keeps A on.
        val prevChecked = overlayGroup?.filter { it.isChecked }
            ?.map(ConfigurableSwitchPreference::getKey)
            ?: emptyList()
        overlayGroup = null
        category.removeAll()

        // Each switch click reports the whole set of checked keys, not just the clicked one.
        overlayGroup = category.switches(
            "wsi_Overlay",
            overlays,
            viewModel::setOverlays

        ).also { switches ->
            switches.forEach { switch ->
                switch.isChecked = prevChecked.contains(switch.key)
            }

            category.isVisible = switches.isNotEmpty()
        }
    }

    // Looks up the string resource named prefix + name; null when there is none.
    private fun getLocalized(
        prefix: String,
        name: String
    ): String? {

        // getIdentifier returns 0 when no resource has that name, which is mapped to null below.
        val localizedIdentifier = resources.getIdentifier(
            prefix + name,
            "string",
            requireContext().packageName
        )

        if (localizedIdentifier != 0) {
            return getString(localizedIdentifier)
        } else {
            return null
        }
    }

    /**
     * Creates a category and attaches it to the receiver at once, with the bottom-sheet title size
     * set first.
     */
    private fun PreferenceGroup.category(
        @StringRes titleRes: Int? = null,
        config: (PreferenceConfig.() -> Unit)? = null

    ) = CategoryPreference(context).also { category ->

        category.config.titleSize =
            resources.getDimension(R.dimen.bottom_sheet_category_title_size)

        if (titleRes != null) {
            category.title = getString(titleRes)
        }

        // Applied after the default title size, so a caller's config can override it.
        config?.invoke(category.config)
        category.isIconSpaceReserved = false

        this.addPreference(category)
    }

    /**
     * The group object is not added itself; its member preferences are added one by one to the
     * receiver.
     */
    private fun <T> PreferenceGroup.radioGroup(
        options: Map<String, T>,
        config: RadioPreferenceGroup<T>.() -> Unit

    ) = RadioPreferenceGroup(context, options).also { group ->
        group.config()

        group.preferences.forEach {
            this.addPreference(it)
        }
    }

    private fun PreferenceGroup.switches(
        prefix: String,
        options: Iterable<String>,
        listener: (checked: Set<String>) -> Unit
    ): List<ConfigurableSwitchPreference> {
        // Ids without a localized title produce no switch, so the list can be shorter than the
        // options.
        return options.mapNotNull { id ->
            val localizedTitle = getLocalized(
                prefix,
                id
            ) ?: return@mapNotNull null


            ConfigurableSwitchPreference(context).apply {
                title = localizedTitle
                key = id
                // Not persisted, so the checked state comes only from the view model observers and
                // from the kept keys.
                isPersistent = false
                isIconSpaceReserved = false
            }
        }.also { prefs ->
            prefs.forEach { pref: ConfigurableSwitchPreference ->
                pref.setOnPreferenceClickListener {
                    // The set is recomputed from every switch of this batch on each click, and
                    // returning true marks the click as handled.
                    listener(prefs.asSequence()
                        .filter(ConfigurableSwitchPreference::isChecked)
                        .mapNotNull(Preference::getKey)
                        .toSet()
                    )
                    true
                }

                addPreference(pref)
            }
        }
    }
}
