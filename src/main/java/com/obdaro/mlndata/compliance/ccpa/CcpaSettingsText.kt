/*
 * Validates the two-string settings section: the controls text and its summary. It reports missing
 * values to the caller's error list and returns non-null fields, using "" for anything absent.
 * toString on both classes labels the two fields for logging.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CcpaSettingsText(
        val controlSettingText: String,
        val controlSummary: String) {

    override fun toString(): String {
        return "" +
                "CcpaSettingsText( " +
                "controls:\"" + controlSettingText + "\", " +
                "control detail:\"" + controlSummary + "\" " +
                ")"
    }

    /**
     * Gson fills these from "controls" and "controls_detail". Either may be null when its key is
     * missing.
     */
    class Data(
            @Expose @SerializedName("controls") val controlSettingText: String?,
            @Expose @SerializedName("controls_detail") val controlSummary: String?
    ) {
        override fun toString(): String {
            return "" +
                    "CcpaSettingsText.Data( " +
                    "controls:\"" + controlSettingText + "\", " +
                    "control detail:\"" + controlSummary + "\" " +
                    ")"
        }
    }

    companion object {
        private val TAG = CcpaSettingsText::class.java.simpleName
        private val EMPTY_JSON = "$TAG: section missing."
        private val EMPTY_CONTROLS = "$TAG: missing controls."
        private val EMPTY_CONTROLS_SUMMARY = "$TAG: missing controls summary."

        @JvmStatic
        fun validateFromData(data: Data?, errors: MutableList<String>): CcpaSettingsText {
            // A null section adds one message. Otherwise each null field adds its own, so there
            // are at most two.
            if (data == null) {
                errors.add(EMPTY_JSON)
            } else {
                if (data.controlSettingText == null) errors.add(EMPTY_CONTROLS)
                if (data.controlSummary == null) errors.add(EMPTY_CONTROLS_SUMMARY)
            }

            // Missing values become empty strings, so callers must consult the error list to tell
            // absence from real text.
            return CcpaSettingsText(
                    controlSettingText = data?.controlSettingText ?: "",
                    controlSummary = data?.controlSummary ?: ""
            )
        }
    }
}
