/*
 * Persists radar map choices (opacity, map type, layer and overlay set) in one private preferences
 * file, with each property read and written through a delegate. Map type is stored by enum name,
 * and a stored name that matches no WSIMapType value reads back as null.
 */
package com.obdaro.android.mln.weather.radar.twc

import android.content.Context
import android.content.SharedPreferences
import com.ixrotor.android.mln.kotlin.extensions.floatDelegate
import com.ixrotor.android.mln.kotlin.extensions.objDelegate
import com.ixrotor.android.mln.kotlin.extensions.setDelegate
import com.ixrotor.android.mln.kotlin.extensions.stringDelegate
import com.wsi.mapsdk.map.WSIMapType

class TwcRadarSettings(prefs: SharedPreferences) {
  var opacity: Float? by prefs.floatDelegate()
  var mapType: WSIMapType? by prefs.objDelegate({ try { WSIMapType.valueOf(it) } catch (e: IllegalArgumentException) { null } }, { it!!.name })
  var layer: String? by prefs.stringDelegate()
  var overlays: Set<String> by prefs.setDelegate()

  companion object {
    fun from(context: Context): TwcRadarSettings {
      // The application context is used, so every caller shares the same preferences file.
      val prefs = context.applicationContext.getSharedPreferences("TwcRadarSettingsPreferences", Context.MODE_PRIVATE)

      return TwcRadarSettings(prefs)
    }
  }
}
