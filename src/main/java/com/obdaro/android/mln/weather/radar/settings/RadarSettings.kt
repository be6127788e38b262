/*
 * Defines the radar tool's persisted settings and two implementations of them. Preferences keeps
 * every value in one private SharedPreferences file named after RadarSettings. Each of the two
 * provider names gets its own opacity key, while all providers share the map type and layer codes.
 * FakeRadar holds the same four values in an in-memory map with fixed starting values and no
 * persistence.
 */
package com.obdaro.android.mln.weather.radar.settings

import android.content.Context
import android.content.SharedPreferences
import com.obdaro.android.mln.weather.radar.RadarProvider.ProviderName

/**
 * Represents the settings used by the radar tool allowing for persistence
 */
interface RadarSettings {
    /**
     * Opacity of the top layer of the radar
     */
    var opacity: Float

    /**
     * Usable style or type of map
     */
    var mapType: MapType

    /**
     * Code of the primary radar layer, or null
     */
    var primaryLayerCode: String?

    /**
     * A set containing any number of secondary radar layer codes
     */
    var secondaryLayerCodes: Set<String>

    /**
     * Our [RadarSettings] implementation making use of [SharedPreferences]
     */
    class Preferences(val prefs: SharedPreferences, val provider: ProviderName) : RadarSettings {
        companion object {
            @JvmStatic
            fun from(context: Context, providerName: ProviderName) =
                    context.getSharedPreferences(RadarSettings::class.java.canonicalName, Context.MODE_PRIVATE)
                            .let { Preferences(it, providerName) }
        }

        private enum class KEYS {
            WSI_OPACITY,
            BARON_OPACITY,
            MAP_TYPE,
            PRIMARY_LAYER,
            SECONDARY_LAYER_LIST
        }

        override var opacity: Float
            get() = when (provider) {
                ProviderName.BARON -> prefs.getFloat(KEYS.BARON_OPACITY.name, 0.66f)
                ProviderName.WSI -> prefs.getFloat(KEYS.WSI_OPACITY.name, 0.66f)
            }
            set(value) {
                val key = when (provider) {
                    ProviderName.BARON -> KEYS.BARON_OPACITY.name
                    ProviderName.WSI -> KEYS.WSI_OPACITY.name
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after the set sees the new value.
                prefs.edit().putFloat(key, value).apply()
            }

        override var mapType: MapType
            get() = prefs.getString(KEYS.MAP_TYPE.name, null)?.let {
                MapType.valueOf(
                        it
                )
            } ?: MapType.STANDARD
            set(value) {
                prefs.edit().putString(KEYS.MAP_TYPE.name, value.name).apply()
            }

        override var primaryLayerCode: String?
            get() = prefs.getString(KEYS.PRIMARY_LAYER.name, null)
            set(value) {
                // Passing null clears the stored code, so the getter then returns null.
                prefs.edit().putString(KEYS.PRIMARY_LAYER.name, value).apply()
            }

        override var secondaryLayerCodes: Set<String>
            get() = prefs.getStringSet(KEYS.SECONDARY_LAYER_LIST.name, null).orEmpty()
            set(value) {
                prefs.edit().putStringSet(KEYS.SECONDARY_LAYER_LIST.name, value).apply()
            }
    }

    /**
     * Our fake [RadarSettings] implementation backed by an in-memory map
     */
    class FakeRadar : RadarSettings {
        override var opacity: Float
            get() = backing["opacity"] as Float
            set(value) = run { backing["opacity"] = value }
        override var mapType: MapType
            get() = backing["mapType"] as MapType
            set(value) = run { backing["mapType"] = value }
        override var primaryLayerCode: String?
            get() = backing["primaryLayerCode"] as String?
            set(value) = run { backing["primaryLayerCode"] = value }
        override var secondaryLayerCodes: Set<String>
            get() = backing["secondaryLayerCodes"] as Set<String>
            set(value) = run { backing["secondaryLayerCodes"] = value }

        /**
         * Declared after the accessors but read only when they run, so it is ready before any
         * property access; the starting map type is HYBRID, not the STANDARD default that
         * Preferences uses.
         */
        private val backing: MutableMap<String, Any?> = mutableMapOf(
                "opacity" to .13f,
                "mapType" to MapType.HYBRID,
                "primaryLayerCode" to null,
                "secondaryLayerCodes" to setOf<String>()
        )
    }
}
