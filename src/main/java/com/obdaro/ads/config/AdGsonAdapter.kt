/*
 * Builds an AdConfiguration from JSON in three ordered passes. Header networks are parsed first,
 * then ad networks that can refer to them, then placements grouped by context that can refer to
 * the ad networks. One ParseState is copied at each phase so every recorded issue carries the
 * current phase, and all copies share a single issue list. Elements that fail are recorded as
 * issues and dropped, and the rest of the parse goes on. The companion registers this deserializer
 * on a GsonBuilder.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.ParseIssue.Phase
import com.obdaro.ads.config.ParseIssue.Reason
import com.obdaro.ads.config.ParseIssue.Reason.PLACEMENT_EMPTY_CONTEXT_CONFIG
import com.obdaro.ads.config.ParseIssue.Reason.PLACEMENT_INVALID_CONTEXT_ID
import com.obdaro.ads.config.ParseIssue.Reason.PLACEMENT_INVALID_PLACEMENT_ID
import com.obdaro.ads.config.data.AdConfigData
import com.obdaro.ads.config.data.filterNotNullEntries
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class AdGsonAdapter : JsonDeserializer<AdConfiguration> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): AdConfiguration {
        // Declared as var because each phase replaces it with a copy holding the new phase.
        var state = ParseState(context)
        // Gson first fills the raw shape. Any of its collections may be null, so each pass uses
        // safe calls and falls back to an empty map.
        val adData: AdConfigData = context.deserialize<AdConfigData>(json, AdConfigData::class.java)

        state = state.copy(phase = Phase.HeaderNetwork)
        // If two elements have the same id, associateBy keeps the last one.
        val headerNetworks = adData
            .headerNetworks
            // Each element parses to a nullable output; failed ones are dropped
            ?.asSequence()
            ?.mapNotNull { inputHeaderNetwork -> inputHeaderNetwork.parse(state) }
            ?.associateBy { headerNetwork -> headerNetwork.id }
            .orEmpty()

        // This phase needs the finished headerNetworks map, so it must run after the previous
        // pass.
        state = state.copy(phase = Phase.AdNetwork)
        val ads = adData
            .networks
            // Each element parses to a nullable output; failed ones are dropped
            ?.asSequence()
            ?.mapNotNull { inputAd -> inputAd.parse(state, headerNetworks) }
            ?.associateBy { ad -> ad.id }
            .orEmpty()

        // A Placement phase with no ids tags issues raised before a context id is known.
        state = state.copy(phase = Phase.Placement())
        val placementsByContextId = adData
            .placements
            ?.asSequence()
            ?.filterNotNullEntries()
            // Each entry maps to a nullable output; invalid ones are dropped
            ?.mapNotNull { (inputContextIdName, placementsByPlacementId) ->
                val contextId = ContextId.parse(inputContextIdName) ?: run {
                    // An unknown context name is recorded and the whole context is skipped.
                    state.addIssue(PLACEMENT_INVALID_CONTEXT_ID, inputContextIdName)
                    return@mapNotNull null
                }
                // Reassigning the outer state means issues raised later for this context,
                // including the empty-context issue, carry its context id.
                state = state.copy(phase = Phase.Placement(contextId = contextId))
                placementsByPlacementId
                    .asSequence()
                    .filterNotNullEntries()
                    .mapNotNull { (inputPlacementIdName, inputPlacementConfig) ->
                        val placementId = PlacementId.parse(inputPlacementIdName)
                            ?: run {
                                state.addIssue(PLACEMENT_INVALID_PLACEMENT_ID, inputPlacementIdName)
                                return@mapNotNull null
                            }
                        // This shadowing copy adds the placement id for this entry only and leaves
                        // the outer state unchanged.
                        val state = state.copy(
                            phase = Phase.Placement(
                                contextId = contextId,
                                placementId = placementId
                            )
                        )
                        // A null config drops just this placement. Building it needs the parsed ad
                        // networks, which is why placements are parsed last.
                        val placementConfig = inputPlacementConfig.createConfig(
                            state = state,
                            placementId = placementId,
                            networks = ads
                        ) ?: return@mapNotNull null
                        return@mapNotNull (placementId to placementConfig)
                    }
                    .toMap()
                    .takeIf { includedPlacementsByPlacementId ->
                        if (includedPlacementsByPlacementId.isEmpty()) {
                            state.addIssue(PLACEMENT_EMPTY_CONTEXT_CONFIG)
                            // This returns from the outer mapNotNull, so a context whose
                            // placements were all dropped is left out of the result.
                            return@mapNotNull null
                        }
                        true
                    }
                    ?.let { contextId to it }
            }
            ?.toMap()
            .orEmpty()

        // The issues are copied into a new list, so the result does not share the list that
        // ParseState mutates.
        return AdConfiguration(
            headerNetworks = headerNetworks,
            adNetworks = ads,
            placements = placementsByContextId,
            issues = ArrayList(state.issues)
        )
    }

    /**
     * The phase changes through copy(), but the issues list is passed along by reference, so every
     * copy adds to the same list.
     */
    data class ParseState(
        val context: JsonDeserializationContext,
        val phase: Phase = Phase.Init,
        internal val issues: MutableList<ParseIssue> = ArrayList()
    ) {
        /**
         * Each addIssue overload stamps the issue with the phase of the state it is called on.
         */
        fun addIssue(reason: Reason, data: Any? = null, cause: Throwable? = null) {
            issues.add(ParseIssue(reason = reason, phase = phase, data = data, cause = cause))
        }

        fun addIssue(error: ParseIssue.Error) {
            issues.add(ParseIssue(reason = error.reason, phase = phase, data = error.data, cause = error.cause))
        }

        /**
         * Any throwable is recorded with the UNEXPECTED_EXCEPTION reason, and the exception is
         * kept as its cause.
         */
        fun addIssue(throwable: Throwable, data: Any? = null) {
            issues.add(
                ParseIssue(
                    reason = Reason.UNEXPECTED_EXCEPTION,
                    phase = phase,
                    data = data,
                    cause = throwable
                )
            )
        }
    }

    companion object {
        /**
         * Returns the same builder so the call can be chained.
         */
        @JvmStatic
        fun adapt(builder: GsonBuilder): GsonBuilder = builder.registerTypeAdapter(
            AdConfiguration::class.java,
            AdGsonAdapter()
        )
    }
}
