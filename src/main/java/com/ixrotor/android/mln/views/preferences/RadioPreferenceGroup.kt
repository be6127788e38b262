/*
 * Keeps one RadioPreference per options entry, keyed and titled by the map key, and lets at most
 * one be checked at a time. A tap goes through onPreferenceChange into setValue, which rechecks
 * every preference by key and records the value before onChange fires.
 */
package com.ixrotor.android.mln.views.preferences

import android.content.Context
import androidx.preference.Preference

/**
 * A list of preferences that function similarly to radio buttons: no more than 1 preference will be
 * checked at a time.
 */
class RadioPreferenceGroup<T>(context: Context, val options: Map<String, T>) : Preference.OnPreferenceChangeListener {

    fun setValue(value: T) {
        if (selectedValue == value) return

        // The value must map back to exactly one key, so a value missing from options, or shared
        // by two keys, throws.
        val selectedEntry: String = options.entries.filter { it.value == value }.map { it.key }.singleOrNull()
                ?: error("Unable to find key for value $value : ${options.keys}")

        preferences.forEach {
            it.isChecked = it.key == selectedEntry
        }

        selectedValue = value
    }

    var selectedValue: T? = null
        private set

    var onChange: ((T) -> Unit)? = null

    fun config(config: RadioPreference.() -> Unit) {
        preferences.forEach(config)
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // let captures the previous selection before setValue overwrites it, so onChange fires
        // only when the selection really changes.
        selectedValue.let {
            val newSelection: T = options.getValue(preference.key)
            setValue(newSelection)
            if (it != newSelection) onChange?.invoke(newSelection)
        }
        // Returning false rejects the framework's own checked-state update, so the checks set by
        // setValue stand instead.
        return false
    }

    val preferences: List<RadioPreference> = options.entries.map { (title, _) ->
        RadioPreference(context).apply {
            this.title = title
            key = title
            isPersistent = false
            onPreferenceChangeListener = this@RadioPreferenceGroup
        }
    }
}
