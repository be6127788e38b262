/*
 * Turns caller attributes into a hit by layering them over app, device and shared global values,
 * encodes the result as a sorted query string, and passes it to GoogleAnalytics for storage. The
 * page, screen, user agent and anonymize IP setters write to the shared global map, so they reach
 * every tracker of that instance and every later send. App name, version and data source stay per
 * tracker.
 */
package com.ixrotor.android.mln.measurement

import android.content.Context
import android.net.Uri
import android.view.WindowManager
import com.ixrotor.android.mln.measurement.PageViewBuilder.Companion.UNKNOWN_PAGE
import com.ixrotor.android.mln.measurement.ScreenViewBuilder.Companion.UNKNOWN_SCREEN
import com.ixrotor.android.mln.measurement.register.Hit
import timber.log.Timber

class Tracker constructor(context: Context, private val trackingId: String, private val clientId: String,
    private val googleAnalytics: GoogleAnalytics) {

  private var appVersion: String
  private var appName: String
  private var dataSource: String
  private val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
  private val appIdentifier = context.packageName
  val userLanguage = context.getCurrentLocale().language

  init {
    appVersion = context.appVersion
    appName = context.appName
    dataSource = "app_android"
  }

  fun setAppName(newName: String) {
    appName = newName
  }

  fun setAppVersion(version: String) {
    appVersion = version
  }

  fun setDataSource(sourceName: String) {
    dataSource = sourceName
  }

  fun setAnonymizeIp(shouldEnable: Boolean) {
    if (shouldEnable) {
      googleAnalytics.globalValues["aip"] = "1"
    } else {
      googleAnalytics.globalValues.remove("aip")
    }
  }

  fun setUserAgent(customUserAgent: String?) {
    if (customUserAgent != null) {
      googleAnalytics.globalValues["ua"] = customUserAgent
    } else {
      googleAnalytics.globalValues.remove("ua")
    }
  }

  fun setScreenName(screenName: String?) {
    // Null falls back to the default screen name instead of removing the key, unlike setUserAgent.
    googleAnalytics.globalValues["cd"] = screenName ?: UNKNOWN_SCREEN
  }

  fun setPage(pageName: String?, pageTitle: String?) {
    googleAnalytics.globalValues["dl"] = pageName ?: UNKNOWN_PAGE
    googleAnalytics.globalValues["dt"] = pageTitle ?: UNKNOWN_PAGE
  }

  fun send(attributes: Map<String, String>) {
    val map = mutableMapOf<String, String>()
    map["aid"] = appIdentifier
    map["an"] = appName
    map["av"] = appVersion
    map["cid"] = clientId
    map["ds"] = dataSource
    map["sr"] = windowManager.dpResolution
    map["t"] = "event"
    map["ul"] = userLanguage
    map["v"] = "1"
    map["tid"] = trackingId
    // The order of these calls sets precedence: global values override the defaults and attributes
    // override both, so a builder's "t" of "pageview" replaces "event".
    map.putAll(googleAnalytics.globalValues)
    map.putAll(attributes)

    val params = map.toParams()
    Timber.d("Registering: $params")
    googleAnalytics.addHit(Hit(params))
  }

  private fun Map<String, String>.toParams(): String {
    // Sorting the keys makes the encoded string independent of map order.
    val list = keys.sorted()
    return StringBuilder().also { stringBuilder ->
      list.forEach {
        stringBuilder.run {
          append("${Uri.encode(it)}=${Uri.encode(this@toParams[it])}").run {
            // Keys are unique, so this finds the key's own position and adds "&" after every pair
            // but the last; for example, {b=2, a=1} gives "a=1&b=2".
            if (list.lastIndexOf(it) < list.lastIndex) append("&")
          }
        }
      }
    }.toString()
  }
}
