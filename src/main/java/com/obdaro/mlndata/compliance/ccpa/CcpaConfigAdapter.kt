/*
 * Plugs into Gson so CcpaConfiguration is parsed in two steps: the JSON is first bound to the
 * plain CcpaConfiguration.Data shape, then passed to validateFromData to build the result.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic

class CcpaConfigAdapter : JsonDeserializer<CcpaConfiguration> {
    companion object {
        @JvmStatic
        fun adapt(builder: GsonBuilder) : GsonBuilder {
            // Returns the same builder for chaining, and must be called before the Gson instance
            // is built.
            return builder.registerTypeAdapter(CcpaConfiguration::class.java, CcpaConfigAdapter())
        }
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CcpaConfiguration {
        // Deserializing Data rather than CcpaConfiguration keeps the context from calling back
        // into this adapter.
        val data = context.deserialize<CcpaConfiguration.Data>(json, CcpaConfiguration.Data::class.java)
        return CcpaConfiguration.validateFromData(data)
    }
}
