/*
 * Provides null-tolerant parsing helpers: enum lookup by name, and dropping map entries whose key
 * or value is null.
 */
package com.obdaro.ads.config.data

/**
 * Returns null instead of throwing when the name is null or matches no constant exactly.
 */
internal inline fun <reified E : Enum<E>> parseEnum(name: String?): E? {
	return if (name == null) {
		null
	} else try {
		enumValueOf<E>(name)
	} catch (err: IllegalArgumentException) {
		null
	}
}

internal fun <KEY, VALUE> Sequence<Map.Entry<KEY, VALUE>>.filterNotNullEntries(): Sequence<Map.Entry<KEY, VALUE>> {
	return mapNotNull {
		if (it.key == null || it.value == null) {
			return@mapNotNull null
		} else {
			it
		}
	}
}

/**
 * Copies the surviving entries into a new HashMap, so the result is a separate map and the
 * source's iteration order is not kept.
 */
internal inline fun <KEY, VALUE> Map<KEY, VALUE>.filterNotNull(): Map<KEY, VALUE> {
	return HashMap<KEY, VALUE>().also {
		for ((key, value) in this) {
			if (key != null && value != null) {
				it[key] = value
			}
		}
	}
}
