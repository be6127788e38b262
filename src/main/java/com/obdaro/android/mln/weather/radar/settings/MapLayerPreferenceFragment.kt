/*
 * Shows a pick-list for map layers inside a BottomDialogFragment: one primary layer is chosen from
 * a radio-style group, and any number of secondary layers are toggled with switches. Builder
 * stores the selected index, the primary list and the secondary set in the dialog's content
 * arguments. onCreatePreferences reads them back through Builder.fromBundle and builds the screen
 * from them. The listener comes from the parent dialog's requester in onAttach. It gets the chosen
 * Layer on a primary change, and the full set of checked secondary layers on each switch click.
 */
package com.obdaro.android.mln.weather.radar.settings

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.obdaro.android.mln.views.BottomDialogFragment
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.views.preferences.CategoryPreference
import com.ixrotor.android.mln.views.preferences.ConfigurableSwitchPreference
import com.ixrotor.android.mln.views.preferences.RadioPreferenceGroupHelper

class MapLayerPreferenceFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener {
    data class Layer(val label: String, val code: String) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Fields are written as label then code, and createFromParcel reads them in that same
         * order, so both methods must change together.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(label)
            dest?.writeString(code)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Layer> = object : Parcelable.Creator<Layer> {
                override fun createFromParcel(source: Parcel?): Layer {
                    val parcel = checkNotNull(source) { "Unable to restore object from null parcel" }
                    // The !! throws if a null string was read, so a Layer never holds a null label
                    // or code.
                    val label = parcel.readString()!!
                    val code = parcel.readString()!!
                    return Layer(label, code)
                }

                override fun newArray(size: Int): Array<Layer?> = arrayOfNulls(size)
            }
        }
    }

    data class SelectableLayer(val label: String, val code: String, val isSelected: Boolean) :
        Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(label)
            dest?.writeString(code)
            // The flag is stored as one byte, 1 or 0, and read back as true only when the byte
            // equals 1.
            dest?.writeByte(if (isSelected) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SelectableLayer> = object : Parcelable.Creator<SelectableLayer> {
                override fun createFromParcel(source: Parcel?): SelectableLayer {
                    val parcel = checkNotNull(source) { "Unable to restore object from null parcel" }
                    val label = parcel.readString()!!
                    val code = parcel.readString()!!
                    val selected = parcel.readByte() == 1.toByte()
                    return SelectableLayer(label, code, selected)
                }

                override fun newArray(size: Int): Array<SelectableLayer?> = arrayOfNulls(size)
            }
        }
    }

    interface OnLayerChangeListener {
        fun onPrimaryLayerChanged(preferenceFragment: MapLayerPreferenceFragment, selectedPrimary: Layer)
        fun onSecondaryLayerChanged(
            preferenceFragment: MapLayerPreferenceFragment,
            selectedSecondaryLayers: Set<SelectableLayer>
        )
    }

    /**
     * Stays null when there is no matching requester, so every callback is made with a safe call
     * and is then skipped.
     */
    private var listener by WeakRef<OnLayerChangeListener?>()

    private val parentDialog: BottomDialogFragment?
        get() = parentFragment as? BottomDialogFragment

    /**
     * Rebuilt on every read by keeping the checked switches in list order and mapping each key
     * back to its layer. isSelected still holds the value from the arguments, not the current
     * switch state: a layer passed with isSelected=false and switched on now is returned with
     * false.
     */
    val selectedSecondary: Set<SelectableLayer>
        get() = secondaryGroup
            .filter { it.isChecked }
            .mapNotNull { secondaryLayers[it.key] }
            .toSet()

    /**
     * Set only in onCreatePreferences, so reading primaryLayer before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var primaryGroup: RadioPreferenceGroupHelper<Layer>
    val primaryLayer: Layer
        get() = primaryGroup.selectedValue

    private lateinit var secondaryGroup: List<ConfigurableSwitchPreference>
    private lateinit var secondaryLayers: Map<String, SelectableLayer>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = (parentDialog?.requester as? OnLayerChangeListener)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val screen = preferenceManager.createPreferenceScreen(context)

        val builder = Builder.fromBundle(requireArguments())
        // fromBundle defaults a missing index to -1, so a missing or out-of-range index throws
        // IndexOutOfBoundsException here.
        val selectedPrimary = builder.primary[builder.selectedIndex]

        primaryGroup = RadioPreferenceGroupHelper.Builder(preferenceManager, selectedPrimary).apply {
            // toSet drops duplicate layers with equal label and code and keeps the first-seen
            // order.
            builder.primary.toSet().forEach { layer ->
                create(screen, layer.label, layer) { title = layer.label }
            }
        }.build {
            // This callback reads secondaryGroup, which is only assigned further down. That works
            // because it runs on a user pick after onCreatePreferences has finished.
            listener?.onPrimaryLayerChanged(this, it)
            // Without secondary layers there is nothing more to pick, so close the dialog
            if (secondaryGroup.isEmpty()) parentDialog?.dismiss()
        }

        // Switches are keyed by code, so if two layers share a code only the last one is kept.
        secondaryLayers = builder.secondaryLayers.associateBy { it.code }
        secondaryGroup = secondaryLayers.values.map { (label, code, selected) ->
            ConfigurableSwitchPreference(preferenceManager.context).apply {
                title = label
                key = code
                isChecked = selected
                // Switch states are not saved to shared preferences; they come only from the
                // arguments.
                isPersistent = false
                onPreferenceClickListener = this@MapLayerPreferenceFragment
            }
        }

        // The category header is added only when there is at least one switch.
        if (secondaryGroup.isNotEmpty()) {
            screen.addPreference(CategoryPreference(requireContext()))

            secondaryGroup.forEach {
                screen.addPreference(it)
            }
        }


        preferenceScreen = screen
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Reports the whole checked set, not just the clicked switch. Returning true marks the
        // click as handled.
        listener?.onSecondaryLayerChanged(this, selectedSecondary)
        return true
    }

    @Suppress("UNUSED")
    class Builder(val selectedIndex: Int, val primary: List<Layer>) {
        /**
         * -1 is forwarded to BottomDialogFragment.Builder as dialogHeight unchanged.
         */
        var heightPx = -1
        var secondaryLayers: Set<SelectableLayer> = emptySet()

        fun build(): BottomDialogFragment {
            val builder = BottomDialogFragment.Builder(
                MapLayerPreferenceFragment::class.java,
                dialogHeight = heightPx
            )

            // Builds on any content arguments the dialog builder already holds, or starts a new
            // bundle.
            val args = builder.contentArgs ?: Bundle()

            args.putInt(ARG_SELECTED_PRIMARY, selectedIndex)
            // Lists and sets go in as Parcelable arrays; fromBundle casts each element back.
            args.putParcelableArray(ARG_PRIMARY_LAYERS, primary.toTypedArray())
            args.putParcelableArray(ARG_SECONDARY, secondaryLayers.toTypedArray())


            builder.contentArgs = args

            return builder.build()
        }

        companion object {

            fun fromBundle(bundle: Bundle): Builder {
                val index = bundle.getInt(ARG_SELECTED_PRIMARY, -1)
                val primary = bundle.getParcelableArray(ARG_PRIMARY_LAYERS)
                    ?.map { it as Layer } ?: emptyList()
                return Builder(index, primary).apply {
                    secondaryLayers = bundle.getParcelableArray(ARG_SECONDARY)
                        ?.map { it as SelectableLayer }
                        ?.toSet() ?: emptySet()
                }
            }

        }
    }


    companion object {
        private const val ARG_SELECTED_PRIMARY = "ARG_SELECTED_PRIMARY"
        private const val ARG_PRIMARY_LAYERS = "ARG_PRIMARY_LAYERS"
        private const val ARG_SECONDARY = "ARG_SECONDARY"

        @JvmStatic
        fun bottomDialogBuilder(selectedIndex: Int, primary: List<Layer>): Builder {
            return Builder(selectedIndex, primary)
        }

        /**
         * The config lambda runs on the new Builder, for example to set heightPx or
         * secondaryLayers. The caller must still call build() to get the dialog.
         */
        fun bottomDialog(
            selectedIndex: Int,
            primary: List<Layer>,
            config: Builder.() -> Unit
        ): Builder {
            return Builder(selectedIndex, primary).apply(config)
        }
    }


}
