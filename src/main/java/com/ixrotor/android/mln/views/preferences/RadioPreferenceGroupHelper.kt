/*
 * Tracks which RadioPreference in a list is checked and maps its key to a caller-supplied value.
 * The Builder looks up or creates preferences, records key-to-value pairs and checks those whose
 * value equals startValue. build hands copies to the helper, which installs itself as click
 * listener and swaps the checked preference on each click.
 */
package com.ixrotor.android.mln.views.preferences

import android.content.Context
import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager

/**
 * Handles a group of item preferences based using a context data object instead of fragile preference keys
 */
class RadioPreferenceGroupHelper<VALUE>(
        prefList: List<RadioPreference>,
        val valueMap: Map<String, VALUE>,
        val listener: ((VALUE) -> Unit)?)
    : Preference.OnPreferenceClickListener {

    /**
     * Exactly one preference must be checked at construction, so a startValue that matches no
     * added value, or matches two, throws here.
     */
    var selectedPreference: RadioPreference = prefList.singleOrNull { it.isChecked }
            ?: error("One and only one preference needs to be checked")
        private set

    init {
        prefList.forEach { it.onPreferenceClickListener = this }
    }

    val selectedValue: VALUE
        get() {
            // Also throws if the value mapped to the key is itself null.
            return checkNotNull(valueMap[selectedPreference.key]) { "No value was specified for selected key ${selectedPreference.key}" }
        }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        // Unchecking first means a click on the already selected preference unchecks it and then
        // rechecks it, so it stays checked and the listener still fires.
        selectedPreference.isChecked = false
        selectedPreference = (preference as RadioPreference).apply { isChecked = true }
        listener?.invoke(selectedValue)
        return true
    }

    class Builder<VALUE>(val manager: PreferenceManager, val startValue: VALUE) {

        /**
         * Read from the manager only on the first find or create.
         */
        private val context: Context by lazy { manager.context }

        private val preferenceList: MutableList<RadioPreference> = mutableListOf()
        private val valueMap = mutableMapOf<String, VALUE>()

        fun find(@StringRes id: Int, value: VALUE): Builder<VALUE> {
            val key = context.getString(id)
            val pref = manager.findPreference<Preference>(key) as? RadioPreference
                    ?: error("Unable to find preference with key $key")
            return add(pref, value)
        }

        /**
         * config runs before the key is set, so any key it assigns is replaced.
         */
        fun create(screen: PreferenceGroup, key: String, value: VALUE, config: RadioPreference.() -> Unit) =
                RadioPreference(context).apply {
                    config()
                    this.key = key
                    screen.addPreference(this)
                }.let {
                    add(it, value)
                }

        fun add(preference: RadioPreference, value: VALUE): Builder<VALUE> {
            // Keys must be unique, since valueMap is keyed by them.
            check(!valueMap.containsKey(preference.key)) { "Unable to add a radio preference with already defined key ${preference.key}" }
            preferenceList.add(preference)
            valueMap[preference.key] = value
            preference.isChecked = value == startValue

            return this
        }

        fun build(listener: ((VALUE) -> Unit)? = null): RadioPreferenceGroupHelper<VALUE> {
            // The copies keep later add calls on this builder from changing a helper that is
            // already built.
            return RadioPreferenceGroupHelper(ArrayList(preferenceList), HashMap(valueMap), listener)
        }
    }
}
