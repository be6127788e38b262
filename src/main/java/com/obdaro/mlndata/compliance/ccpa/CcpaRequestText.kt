/*
 * Performs the same validation for the request page's title, station email and three labels. It
 * records each missing field in the caller's error list and returns a CcpaRequestText with empty
 * strings in place of nulls. Both types are data classes, so equality and toString come from their
 * properties.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CcpaRequestText(
        val pageTitle: String,
        val email: String,
        val preferenceLabel: String,
        val accessLabel: String,
        val deleteLabel: String
) {
    /**
     * Gson target. Keys such as "station_email" map onto email, and any absent key stays null.
     */
    data class Data(
            @Expose @SerializedName("page_title") val pageTitle: String?,
            @Expose @SerializedName("station_email") val email: String?,
            @Expose @SerializedName("preference_label") val preferenceLabel: String?,
            @Expose @SerializedName("access_label") val accessLabel: String?,
            @Expose @SerializedName("delete_label") val deleteLabel: String?
    )

    companion object {
        /**
         * Messages start with the class name so they can be told apart in a shared error list.
         */
        private val TAG = CcpaRequestText::class.java.simpleName
        private val EMPTY_JSON = "$TAG: section missing."
        private val EMPTY_PAGE_TITLE = "$TAG: missing page title."
        private val EMPTY_EMAIL = "$TAG: missing email."
        private val EMPTY_PREFERENCE_LABEL = "$TAG: missing preference label"
        private val EMPTY_ACCESS_LABEL = "$TAG: missing access label"
        private val EMPTY_DELETE_LABEL = "$TAG: missing delete label"

        @JvmStatic
        fun validateFromData(data: Data?, errors: MutableList<String>): CcpaRequestText {
            if (data == null) {
                errors.add(EMPTY_JSON)
            } else {
                if (data.pageTitle == null) errors.add(EMPTY_PAGE_TITLE)
                if (data.email == null) errors.add(EMPTY_EMAIL)
                if (data.preferenceLabel == null) errors.add(EMPTY_PREFERENCE_LABEL)
                if (data.accessLabel == null) errors.add(EMPTY_ACCESS_LABEL)
                if (data.deleteLabel == null) errors.add(EMPTY_DELETE_LABEL)
            }

            // Always returns an instance, even after errors, with "" substituted for every missing
            // value.
            return CcpaRequestText(
                    pageTitle = data?.pageTitle ?: "",
                    email = data?.email ?: "",
                    preferenceLabel = data?.preferenceLabel ?: "",
                    accessLabel = data?.accessLabel ?: "",
                    deleteLabel = data?.deleteLabel ?: ""
            )
        }
    }
}
