/*
 * Collects event hit parameters in a map seeded with type "event"; chained setters overwrite
 * earlier values for the same key, and build returns an immutable snapshot.
 */
package com.ixrotor.android.mln.measurement

import com.google.common.collect.ImmutableMap
import timber.log.Timber

class EventBuilder {

  private val map = mutableMapOf<String, String>()

  init {
    set("t", "event")
  }

  fun setCategory(value: String) = apply { map["ec"] = value }

  fun setAction(value: String) = apply { map["ea"] = value }

  fun setLabel(value: String) = apply { map["el"] = value }

  fun setValue(value: String) = apply { map["ev"] = value }

  fun setNewSession() = apply { map["sc"] = "start" }

  operator fun set(key: String?, value: String): EventBuilder {
    return if (key != null) {
      // Ampersands are stripped from the key, so "&ea" lands on the same key as setAction.
      map[key.replace("&", "")] = value
      this
    } else {
      Timber.d("EventBuilder.set() called with a null paramName.")
      this
    }
  }

  fun build(): Map<String, String> {
    return ImmutableMap.copyOf(map)
  }

  /**
   * Returns Unit, so it ends a call chain.
   */
  fun setCustomDimension(index: Int, value: String) {
    map["cd$index"] = value
  }
}
