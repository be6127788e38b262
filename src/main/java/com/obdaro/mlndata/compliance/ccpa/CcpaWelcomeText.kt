/*
 * Holds the five text values for a CCPA welcome prompt, built from the Gson-parsed Data form
 * through validateFromData. validateFromData adds one message to the caller's list for each absent
 * field, or a single message when the whole section is null. It still returns an instance, with
 * empty strings in place of missing values. The returned object never shows what was missing, so
 * the errors list is the only record of it.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CcpaWelcomeText(
        val title: String,
        val body: String,
        val disclaimer: String,
        val privacyButtonText: String,
        val acceptButtonText: String
) {
    override fun toString() =
            "${javaClass.simpleName}( " +
            "title:\"$title\", body:\"$body\", disclaimer:\"$disclaimer\", privacy:\"$privacyButtonText\", accept:\"$acceptButtonText\" " +
            ")"

    /**
     * Gson-side shape of the section, with every field nullable because any of them may be absent
     * from the JSON; the two button texts are read from the keys button_to_privacy and
     * button_accept.
     */
    class Data(
            @Expose val title: String?,
            @Expose val body: String?,
            @Expose val disclaimer: String?,
            @Expose @SerializedName("button_to_privacy") val privacyButtonText: String?,
            @Expose @SerializedName("button_accept") val acceptButtonText: String?
    ) {
        override fun toString() =
                "CcpaWelcomeText.Data( " +
                        "title:\"$title\", body:\"$body\", disclaimer:\"$disclaimer\", privacy:\"$privacyButtonText\", accept:\"$acceptButtonText\" " +
                        ")"
    }

    companion object {
        private val TAG = CcpaWelcomeText::class.java.simpleName

        /**
         * Each message starts with the class's simple name, so entries can be traced back to this
         * section when several sections share one errors list.
         */
        private val EMPTY_JSON = "$TAG: section missing."
        private val EMPTY_TITLE = "$TAG: missing title."
        private val EMPTY_BODY = "$TAG: missing body."
        private val EMPTY_DISCLAIMER = "$TAG: missing disclaimer."
        private val EMPTY_PRIVACY_BUTTON = "$TAG: missing privacy button."
        private val EMPTY_ACCEPT_BUTTON = "$TAG: missing accept button."

        /**
         * Only appends to errors and never clears it. A null section adds only the section-missing
         * message, not the five field messages. Example: data whose title alone is null adds one
         * message and yields a title of "".
         */
        @JvmStatic fun validateFromData(data: Data?, errors: MutableList<String>) = data.let {
            if (it == null) {
                errors.add(EMPTY_JSON)
            } else {

                if (it.title == null) errors.add(EMPTY_TITLE)
                if (it.body == null) errors.add(EMPTY_BODY)
                if (it.disclaimer == null) errors.add(EMPTY_DISCLAIMER)
                if (it.privacyButtonText == null) errors.add(EMPTY_PRIVACY_BUTTON)
                if (it.acceptButtonText == null) errors.add(EMPTY_ACCEPT_BUTTON)

            }
            CcpaWelcomeText(
                    it?.title ?: "",
                    it?.body ?: "",
                    it?.disclaimer ?: "",
                    it?.privacyButtonText ?: "",
                    it?.acceptButtonText ?: ""
            )
        }
    }
}
