/*
 * Collects screenview hit parameters in a map seeded with type "screenview" and returns an
 * immutable copy from build, with chained setters overwriting earlier values.
 */
package com.ixrotor.android.mln.measurement

import com.google.common.collect.ImmutableMap
import timber.log.Timber

class ScreenViewBuilder {

  private val map = mutableMapOf<String, String>()

  init {
    set("t", "screenview")
  }

  fun setNewSession() = apply { map["sc"] = "start" }

  fun setScreenName(screenName: String?): ScreenViewBuilder {
    return if (screenName != null) {
      // The bare "cd" key holds the screen name, while custom dimensions use "cd1", "cd2" and so
      // on, so the two do not clash.
      map["cd"] = screenName
      this
    } else {
      Timber.d("ScreenViewBuilder.setScreenName() called with null. " +
          "this hit will be invalid")
      this.also { map.remove("cd") }
    }
  }

  operator fun set(key: String?, value: String): ScreenViewBuilder {
    return if (key != null) {
      map[key.replace("&", "")] = value
      this
    } else {
      Timber.d("ScreenViewBuilder.set() called with a null paramName.")
      this
    }
  }

  fun build(): Map<String, String> {
    return ImmutableMap.copyOf(map)
  }

  fun setCustomDimension(index: Int, value: String) {
    map["cd$index"] = value
  }

  companion object {
    /**
     * Default screen name setup
     */
    const val UNKNOWN_SCREEN = "Unknown_Screen"
  }
}
