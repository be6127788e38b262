package com.ixrotor.android.mln.kotlin.extensions

import android.content.SharedPreferences
import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Lookup and cast to preference type by key resource or error
 */
inline fun <reified PREF : Preference> PreferenceFragmentCompat.findPref(@StringRes key: Int): PREF =
	findPreference<PREF>(getString(key))
		?: error("Unable to find preference for ${this.resources.getResourceEntryName(key)}")

/**
 * Lookup and cast to preference type by key resource or error, then apply body to it
 */
inline fun <reified PREF : Preference> PreferenceFragmentCompat.findPref(@StringRes key: Int, body: PREF.() -> Unit): PREF =
	(findPreference<PREF>(getString(key))
		?: error("Unable to find preference for ${this.resources.getResourceEntryName(key)}")).apply {
		// The body runs only after the lookup succeeds; a missing key throws first.
		body(this)
	}

// SharedPreferences helpers

/**
 * Access SharedPreferences string keys as delegated properties
 */
fun SharedPreferences.stringDelegate(): ReadWriteProperty<Any, String?> =
	object : ReadWriteProperty<Any, String?> {
		// The property name is the preference key, so renaming the property loses the stored
		// value.
		override fun getValue(thisRef: Any, property: KProperty<*>): String? =
			getString(property.name, null)

		// Assigning null removes the key, so a stored null reads back as missing.
		override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) =
			if (value == null) edit().remove(property.name).apply() else edit().putString(property.name, value).apply()
	}

/**
 * Store an object in SharedPreferences as a string under the property name
 * @param toValue Given the stored string, maps it back to the object
 */
fun <T> SharedPreferences.objDelegate(toValue: (raw: String) -> T, toString: (value: T) -> String): ReadWriteProperty<Any, T?> =
	object : ReadWriteProperty<Any, T?> {
		// toValue is only called when the key exists; a missing key reads as null.
		override fun getValue(thisRef: Any, property: KProperty<*>): T? =
			getString(property.name, null)?.let(toValue)

		override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
			// A null value removes the key rather than storing a marker string.
			val raw = if (value == null) null else toString(value)
			if (raw == null) edit().remove(property.name).apply()
			else edit().putString(property.name, raw).apply()
		}
	}

/**
 * Delegate for a string set in SharedPreferences, empty when missing
 */
fun SharedPreferences.setDelegate(): ReadWriteProperty<Any, Set<String>> =
	object : ReadWriteProperty<Any, Set<String>> {
		// A missing key reads as an empty set, so absent and empty look the same to callers.
		override fun getValue(thisRef: Any, property: KProperty<*>): Set<String> =
			getStringSet(property.name, null) ?: emptySet()

		override fun setValue(thisRef: Any, property: KProperty<*>, value: Set<String>) {
			// An empty set is stored, not removed, so the key still exists afterwards.
			edit().putStringSet(property.name, value).apply()
		}
	}

/**
 * Float? Delegate for SharedPreferences (null when the key is missing)
 */
fun SharedPreferences.floatDelegate(): ReadWriteProperty<Any, Float?> =
	object : ReadWriteProperty<Any, Float?> {
		// contains() is needed because getFloat cannot tell a stored 0 from a missing key.
		override fun getValue(thisRef: Any, property: KProperty<*>): Float? =
			if (contains(property.name)) getFloat(property.name, 0F) else null

		override fun setValue(thisRef: Any, property: KProperty<*>, value: Float?) {
			// apply() writes asynchronously; the in-memory value updates immediately.
			if (value == null) edit().remove(property.name).apply()
			else edit().putFloat(property.name, value).apply()
		}
	}
