/*
 * Collects pageview hit parameters in a map seeded with type "pageview" and returns an immutable
 * copy from build; a null page name or title removes that key instead of storing it.
 */
package com.ixrotor.android.mln.measurement

import com.google.common.collect.ImmutableMap
import timber.log.Timber

class PageViewBuilder {

  private val map = mutableMapOf<String, String>()

  init {
    set("t", "pageview")
  }

  fun setPageName(pageName: String?): PageViewBuilder {
    if (pageName != null) {
      map["dl"] = pageName
    } else {
      map.remove("dl")
    }
    return this
  }

  fun setPageTitle(pageTitle: String?): PageViewBuilder {
    if (pageTitle != null) {
      map["dt"] = pageTitle
    } else {
      map.remove("dt")
    }
    return this
  }

  operator fun set(key: String?, value: String): PageViewBuilder {
    return if (key != null) {
      // Ampersands are stripped, so "&dl" overwrites the key that setPageName uses.
      map[key.replace("&", "")] = value
      this
    } else {
      Timber.d("PageViewBuilder.set() called with a null paramName.")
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
     * Default page title setup
     */
    const val UNKNOWN_PAGE = "Unknown_Page"
  }
}
