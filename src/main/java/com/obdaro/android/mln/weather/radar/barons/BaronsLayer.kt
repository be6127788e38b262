/*
 * Models the weather map layers as a sealed hierarchy and adds or removes each one on a
 * WeatherMapExt. Companion conversion turns a config layer entry into a subtype chosen by its
 * code. The alert-poly code gives a PolygonLayer, a code found among WeatherMapExt.Product codes
 * gives a BuiltIn, and any other code gives a TileLayer. tryConvert wraps convert, logging any
 * failure and returning null.
 */
package com.obdaro.android.mln.weather.radar.barons

import com.baronservices.velocityweather.Map.TileProductLayer.TileProductLayer
import com.baronservices.velocityweather.Map.WeatherMapExt
import timber.log.Timber

sealed class BaronsLayer
private constructor(val label: String, val code: String) {

    // A tile layer removes every TileProductLayer whose productCode equals its code, so several
    // matching layers are all removed.
    fun removeLayer(mapExt: WeatherMapExt) {
        when (this) {
            is PolygonLayer -> mapExt.setNWSAlertPolygonsEnabled(false)
            is TileLayer ->
                mapExt.getLayersByType(TileProductLayer::class.java)
                    .asSequence()
                    .map { it as TileProductLayer }
                    .filter { it.productCode == this.code }
                    .forEach {
                        mapExt.removeTileProduct(it)
                    }
            is BuiltIn -> mapExt.removeMapProduct(product)
            is NoLayer -> Timber.d("Ignoring request to remove NoLayer")
        }
    }

    // BuiltIn products are always added at opacity 1f, while tile layers pass their own opacity,
    // timestep, animation flag and zIndex.
    fun addLayer(mapExt: WeatherMapExt) {
        when (this) {
            is PolygonLayer -> mapExt.setNWSAlertPolygonsEnabled(true)
            is TileLayer -> mapExt.addTileProduct(this.code, config, opacity, timestep, animated, zIndex)
            is BuiltIn -> mapExt.addMapProduct(product, 1f)
            is NoLayer -> Timber.d("Ignoring request to add NoLayer")
        }
    }

    object NoLayer : BaronsLayer("No layer visible", "No layer visible")

    class TileLayer(
            label: String, code: String,
            val config: String, val opacity: Float,
            val timestep: Float, val animated: Boolean,
            val zIndex: Float
    ) : BaronsLayer(label, code)

    class PolygonLayer(label: String) : BaronsLayer(label, CODE) {
        companion object {
            const val CODE = "alert-poly"
        }
    }

    class BuiltIn(label: String, code: String, val product: WeatherMapExt.Product) : BaronsLayer(label, code)

    // Equality looks only at the class and this XOR of label and code hashes, so subtype fields
    // such as config or product are ignored.
    override fun hashCode(): Int {
        return label.hashCode() xor code.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other != null && other::class == this::class && other.hashCode() == this.hashCode()
    }

    companion object {
        /**
         * Keyed by each Product's code; if two products shared a code, associateBy keeps the last
         * one.
         */
        private val builtinMap = WeatherMapExt.Product.values().associateBy { it.code }

        @JvmStatic
        fun tryConvert(data: BaronsProductConfig.Data.Layer): BaronsLayer? = try {
            convert(data)
        } catch (e: Throwable) {
            Timber.e(e, "Failed to parse barons layer %s", data)
            null
        }

        @JvmStatic
        fun convert(data: BaronsProductConfig.Data.Layer): BaronsLayer {

            // check throws IllegalStateException when either field is null; the elvis throws below
            // only give non-null locals.
            check(data.code != null && data.label != null) { "Unable to create barons layer without code and label" }

            val label = data.label
                    ?: throw IllegalStateException("Null label in barons layer data")
            val code = data.code
                    ?: throw IllegalStateException("Null code in barons layer data")

            return when {
                // The alert-poly test comes first, so it wins even if a Product used that code.
                code == PolygonLayer.CODE -> PolygonLayer(label)
                code in builtinMap -> BuiltIn(label, code, builtinMap[code]!!)
                else -> TileLayer(label, code,
                        data.config ?: throw IllegalStateException("Null config in barons layer data"),
                        data.opacity ?: throw IllegalStateException("Null opacity in barons layer data"),
                        data.timestep,
                        data.animate,
                        1f
                )
            }
        }

    }
}
