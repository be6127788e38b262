/*
 * Kotlin extensions for Gson parsing with a default Gson from OkUtil, null-returning lookups on a
 * SettingRetriever, string-to-enum conversion and Guava immutable copies of lists and maps.
 */
package com.obdaro.android.mln.kotlin

import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.util.AppSettings
import com.obdaro.mlndata.network.util.OkUtil
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap
import com.google.gson.Gson

import java.util.Locale

inline fun <reified R> String.parseJson(gson: Gson = OkUtil.gson()): R = gson.fromJson(this, R::class.java)

/**
 * Any Throwable thrown while parsing, such as for malformed JSON, becomes null instead of
 * propagating.
 */
inline fun <reified R> String.tryParseJson(gson: Gson = OkUtil.gson()): R? = try {
    gson.fromJson(this, R::class.java)
} catch (e: Throwable) {
    null
}

fun SettingRetriever.getSetting(@AppSettings.Key key: String): String? = getSettingForKey(key).orNull()

inline fun <R> SettingRetriever.getSetting(@AppSettings.Key key: String, mapper: (String) -> R?): R? {
    // The mapper runs only when the setting is present, and it may return null itself to reject a
    // value.
    return getSetting(key)?.run(mapper)
}

inline fun <reified E : Enum<E>> String.toEnumValue(): E? = try {
    enumValueOf<E>(this)
} catch (e: IllegalArgumentException) {
    null
}

fun <E> List<E>.immutableCopy(): List<E> = ImmutableList.copyOf(this)

fun <K, V> Map<K, V>.immutableCopy(): Map<K, V> = ImmutableMap.copyOf(this)

inline fun <reified E : Enum<E>> enumParse(name: String?): E? {
    return try {
        // Unlike toEnumValue, the name is upper-cased first with Locale.US, so "news" matches a
        // constant NEWS on any device locale; a null name gives null.
        name?.toUpperCase(Locale.US)?.let { enumValueOf<E>(it) }
    } catch (e: IllegalArgumentException) {
        null
    }
}
