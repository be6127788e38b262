/*
 * Holds one problem met while parsing ad configuration: a reason code, the phase it arose in, and
 * optional data and cause. asDisplayable turns it into readable text, with Phase supplying the
 * bracketed label. Error is a separate throwable that carries a reason and data, and its message
 * is the reason's name.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId

import java.io.PrintWriter
import java.io.StringWriter

data class ParseIssue(val reason: Reason, val phase: Phase, val data: Any? = null, val cause: Throwable? = null) {
    /**
     * Builds a list of lines: the header first, then a data line if data is set, then the cause.
     * In verbose mode the cause is shown with its full stack trace; otherwise only its message
     * appears. The lines are joined with newlines and a trailing newline is added, so
     * HeaderNetwork with HEADER_MISSING_CONFIG and nothing else gives "PARSE ISSUE [header] -
     * HEADER_MISSING_CONFIG\n".
     */
    fun asDisplayable(verbose: Boolean = false): String = mutableListOf("PARSE ISSUE [${phase.name}] - $reason").also { l ->
        if (data != null)
            l += "[DATA] $data"
        if (cause != null)
            if (verbose) {
                val sw = StringWriter()
                cause.printStackTrace(PrintWriter(sw))
                l += "---=== [CAUSE] ===---\n$sw"
            } else l += "[CAUSE] ${cause.message}"
    }.joinToString("\n") + "\n"

    sealed class Phase {
        val name
            get() = when (this) {
                is Init -> "init"
                HeaderNetwork -> "header"
                AdNetwork -> "adNetwork"
                is Placement -> listOfNotNull(contextId, placementId)
                        .takeUnless { it.isEmpty() }
                        ?.joinToString(".")
                        ?: "INIT"
            }

        object Init : Phase()
        object HeaderNetwork : Phase()
        object AdNetwork : Phase()
        data class Placement(val contextId: ContextId? = null, val placementId: PlacementId? = null) : Phase()
    }

    class Error(val reason: Reason, cause: Throwable? = null, val data: Any? = null) : Throwable(reason.name, cause)

    @Suppress("unused")
    enum class Reason {
        ERROR_CONFIG,
        UNEXPECTED_EXCEPTION,
        HEADER_MISSING_TYPE_OR_ID,
        HEADER_MISSING_CONFIG,
        HEADER_EMPTY_A9_CONFIG,
        NETWORK_MISSING_TYPE_OR_ID,
        NETWORK_MISSING_CONFIG,
        NETWORK_INVALID_CONFIG,
        NETWORK_DFP_MISSING_REQ_CONFIG,
        NETWORK_TABOOLA_MISSING_REQ_CONFIG,
        NETWORK_VAST_MISSING_REQ_CONFIG,
        NETWORK_MLN_MISSING_REQ_CONFIG,
        NETWORK_FACEBOOK_MISSING_REQ_CONFIG,
        NETWORK_NATIVO_MISSING_REQ_CONFIG,
        NETWORK_NATIVO_MISSING_SECTION_URLS,
        PLACEMENT_INVALID_CONTEXT_ID,
        PLACEMENT_INVALID_PLACEMENT_ID,
        PLACEMENT_INVALID_CONFIG,
        PLACEMENT_EMPTY_WATERFALL,
        PLACEMENT_EMPTY_CONTEXT_CONFIG,
        PLACEMENT_INVALID_NETWORK_ID,
        PLACEMENT_NETWORK_TYPE_DOES_NOT_SUPPORT_REQ_PARAM,
        PLACEMENT_INVALID_REQUEST_PARAMETER,
    }
}
