/*
 * Converts a Gson-read, all-nullable Data section into a CcpaControlsText whose four strings are
 * never null. validateFromData appends an error message for each missing piece to the caller's
 * list and uses empty strings in their place. It returns an object on every path, so the caller
 * decides from the list whether the text is usable. Both classes print the same four fields with
 * short labels in their toString.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Resolved text. A field holds an empty string when the source lacked it, so emptiness here does
 * not by itself mean the JSON had an empty value.
 */
class CcpaControlsText(
        val trackingTitle: String,
        val trackingDescription: String,
        val requestTitle: String,
        val requestDescription: String
) {

    override fun toString(): String {
        return "" +
                "CcpaControlsText( " +
                "tracking-t:\"" + trackingTitle + "\", " +
                "tracking-d:\"" + trackingDescription + "\", " +
                "dns-t:\"" + requestTitle + "\", " +
                "dns-d:\"" + requestDescription + "\" " +
                ")"
    }

    class Data(
            @Expose @SerializedName("targeting") val trackingTitle: String?,
            @Expose @SerializedName("targeting_detail") val trackingDescription: String?,
            @Expose @SerializedName("do_not_sell") val requestTitle: String?,
            @Expose @SerializedName("dns_detail") val requestDescription: String?
    ) {
        override fun toString(): String {
            return "" +
                    "CcpaControlsText.Data( " +
                    "tracking-t:\"" + trackingTitle + "\", " +
                    "tracking-d:\"" + trackingDescription + "\", " +
                    "dns-t:\"" + requestTitle + "\", " +
                    "dns-d:\"" + requestDescription + "\" " +
                    ")"
        }
    }

    companion object {

        /**
         * The class name prefixes every message, so entries in a list shared with other sections
         * show where they came from.
         */
        private val TAG = CcpaControlsText::class.java.simpleName
        private val EMPTY_JSON = "$TAG: section missing."
        private val EMPTY_TRACKING_TITLE = "$TAG: missing tracking title."
        private val EMPTY_TRACKING_BODY = "$TAG: missing tracking body."
        private val EMPTY_REQUEST_TITLE = "$TAG: missing request title."
        private val EMPTY_REQUEST_BODY = "$TAG: missing request body."

        @JvmStatic
        fun validateFromData(data: Data?, errors: MutableList<String>): CcpaControlsText {
            if (data == null) {
                errors.add(EMPTY_JSON)
            } else {
                if (data.trackingTitle == null) errors.add(EMPTY_TRACKING_TITLE)
                if (data.trackingDescription == null) errors.add(EMPTY_TRACKING_BODY)
                if (data.requestTitle == null) errors.add(EMPTY_REQUEST_TITLE)
                if (data.requestDescription == null) errors.add(EMPTY_REQUEST_BODY)
            }

            // Safe calls cover the null-section case, giving four empty strings.
            return CcpaControlsText(
                    trackingTitle = data?.trackingTitle ?: "",
                    trackingDescription = data?.trackingDescription ?: "",
                    requestTitle = data?.requestTitle ?: "",
                    requestDescription = data?.requestDescription ?: ""
            )
        }
    }
}
