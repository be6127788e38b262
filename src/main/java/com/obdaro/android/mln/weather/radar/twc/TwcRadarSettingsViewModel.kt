/*
 * Holds the radar display settings (opacity, map type, base layer and overlays), seeds them from
 * stored TwcRadarSettings values and writes accepted changes back. The chosen layer and overlays
 * are checked against the available sets the caller supplies. A layer outside the available set is
 * never published or stored, and overlays are trimmed to what is available. The published layer
 * pairs the resolved name with the current opacity.
 */
package com.obdaro.android.mln.weather.radar.twc

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixrotor.android.mln.kotlin.extensions.lifecycle.CombineMediator
import com.wsi.mapsdk.map.WSIMapType
import timber.log.Timber

class TwcRadarSettingsViewModel(application: Application) : AndroidViewModel(application) {
  private val prefs = TwcRadarSettings.from(getApplication())

  /**
   * A missing stored opacity falls back to fully opaque 1f, and a missing map type falls back to
   * LIGHT.
   */
  private val _opacity: MutableLiveData<Float> = MutableLiveData(prefs.opacity ?: 1f)
  private val _mapType: MutableLiveData<WSIMapType> = MutableLiveData(prefs.mapType ?: WSIMapType.LIGHT)

  private val _selectedLayer: MutableLiveData<String?> = MutableLiveData(prefs.layer)
  private val _availableLayers: MutableLiveData<Set<String>> = MutableLiveData()
  /**
   * With no selection, the first available name in the set's iteration order is used. The result
   * is kept and stored only if the available set contains it. For example, selected "radar" with
   * available {"sat"} gives null and nothing is saved.
   */
  private val _layer = CombineMediator(_selectedLayer, _availableLayers) { new, available ->
    (new ?: available?.firstOrNull())?.takeIf { available?.contains(it) == true }?.also {
      Timber.w("Layer updated to $it with selected ($new) from ($available)")
      prefs.layer = it
    }
  }

  private val _activeOverlays: MutableLiveData<Set<String>> = MutableLiveData(prefs.overlays)
  private val _availableOverlays: MutableLiveData<Set<String>> = MutableLiveData()
  /**
   * Nothing is published until the available overlays are known. After that, the active set is
   * intersected with them and stored. For example, active {a,b} and available {b,c} give {b}, so
   * "a" is also dropped from prefs.
   */
  private val _overlays: CombineMediator<Set<String>, Set<String>, Set<String>> =
      CombineMediator(_activeOverlays, _availableOverlays) { new, availableOverlays ->
        if (availableOverlays == null) {
          null
        } else {
          new?.intersect(availableOverlays)?.also { prefs.overlays = it }
        }
      }

  // Expose an immutable view
  val opacity: LiveData<Float> = _opacity
  val mapType: LiveData<WSIMapType> = _mapType
  // Combines the selected layer with the current opacity
  val layer: LiveData<Layer> = CombineMediator(_layer, _opacity) { name, opacity ->
    if (name == null || opacity == null) {
      Timber.w("Skipping publish of layer missing something layer=$name opacity=$opacity")
      null
    } else {
      Layer(name, opacity)
    }
  }
  val availableLayers: LiveData<Set<String>> = _availableLayers

  val overlays: LiveData<Set<String>> = _overlays
  val availableOverlays: LiveData<Set<String>> = _availableOverlays

  /**
   * The value is clamped before it is stored and published, so 1.5 becomes 1.0 and -0.2 becomes
   * 0.0.
   */
  fun setOpacity(opacity: Float) {
    opacity
        .coerceIn(0f..1f)
        .also { prefs.opacity = it }
        .also { _opacity.value = it }
  }

  fun setMapType(mapType: WSIMapType) {
    Timber.i("SettingsVM mapType set to $mapType")
    prefs.mapType = mapType
    _mapType.value = mapType
  }

  /**
   * The name is stored only later, by _layer, and only if the available layers contain it.
   */
  fun setLayer(layerName: String) {
    _selectedLayer.value = layerName
  }

  fun setAvailableLayers(layers: Iterable<String>) {
    _availableLayers.value = layers.toSet()
  }

  /**
   * As with layers, these are stored only after intersecting with the available overlays.
   */
  fun setOverlays(overlays: Iterable<String>) {
    _activeOverlays.value = overlays.toSet()
  }

  fun setAvailableOverlays(overlays: Iterable<String>) {
    Timber.d("Available overlays are $overlays")
    _availableOverlays.value = overlays.toSet()
  }

  data class Layer(val name: String, val opacity: Float)
}
