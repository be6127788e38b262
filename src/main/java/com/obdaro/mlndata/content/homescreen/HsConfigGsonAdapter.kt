/*
 * Gson deserializer for HomescreenConfiguration. It reads the JSON into the nullable Data form,
 * then parses each page into a section. One ParseState collects issues from every section and
 * widget. The result holds the surviving sections plus all collected issues.
 */
package com.obdaro.mlndata.content.homescreen

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class HsConfigGsonAdapter : JsonDeserializer<HomescreenConfiguration> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): HomescreenConfiguration {
        val parseState = ParseState(context)

        // This deserializes Data, not HomescreenConfiguration, so Gson does not call back into
        // this adapter.
        val config: HomescreenConfiguration.Data = context.deserialize(json, HomescreenConfiguration.Data::class.java)

        // Pages that fail validation drop out; if there are no pages at all, the result has an
        // empty section list.
        val sections = config.pages?.mapNotNull { it.parseSection(parseState) }

        return HomescreenConfiguration(sections ?: listOf<HomescreenSection>(), parseState.issues)
    }

    /**
     * Holds one mutable issue list that grows throughout a single deserialize call.
     */
    data class ParseState(val context: JsonDeserializationContext, val issues: MutableList<ParseIssue> = ArrayList()) {
        fun addIssue(error: ParseIssue.Error) {
            // Copies the thrown Error into a plain ParseIssue with the same reason, data and
            // cause.
            issues.add(ParseIssue(error.reason, error.data, error.cause))
        }

        fun addIssue(throwable: Throwable, data: Any? = null) {
            issues.add(ParseIssue(ParseIssue.Reason.UNEXPECTED_EXCEPTION, data, cause = throwable))
        }

        fun addIssue(reason: ParseIssue.Reason, data: Any? = null, cause: Throwable? = null) {
            issues.add(ParseIssue(reason, data, cause = cause))
        }
    }

    companion object {
        @JvmStatic
        fun adapt(builder: GsonBuilder): GsonBuilder {
            return builder.registerTypeAdapter(HomescreenConfiguration::class.java, HsConfigGsonAdapter())
        }
    }
}
