/*
 * Validates one section as Gson read it, where every field may be null, and turns it into a
 * HomescreenSection or into null. Its widgets are parsed first with the same ParseState, so issues
 * they raise are kept even when the section itself is rejected. A rejected section adds a single
 * ParseIssue.Error to the state for the first failed check.
 */
package com.obdaro.mlndata.content.homescreen

import com.obdaro.mlndata.content.homescreen.ParseIssue.Reason
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HomescreenSection(
    val name: String,
    val type: Type,
    val live: Boolean,
    val position: Int,
    val icon: String,
    val widgets: List<Widget>
) {
    data class Data(
        @Expose val name: String?,
        @Expose val type: String?,
        @Expose val live: Boolean?,
        @Expose val position: Int?,
        @Expose val icon: String?,
        @Expose @SerializedName("content_blocks") val widgets: List<Widget.Data>?
    ) {
        /**
         * Each widget goes on its own line inside braces, after the section's own fields.
         */
        override fun toString() = buildString {
            append("""Section("$name", $type)""")
            append(""" -> live:$live, position:$position, icon:$icon, widgets:{""").append("\n")
            widgets?.forEach { append(it).append("\n") }
            append("}")
        }

        fun parseSection(state: HsConfigGsonAdapter.ParseState): HomescreenSection? {
            // The type is upper-cased before the enum lookup, so "overlay" gives OVERLAY; an
            // unknown name gives null instead of an exception.
            val parsedType: Type? = type?.toUpperCase()?.run {
                try {
                    Type.valueOf(this)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
            val parsedWidgets: List<Widget>? = widgets?.mapNotNull { it.parseWidget(state) }

            // Only the first matching check is reported. A position of 0 passes, while -1 gives
            // SECTION_INVALID_POSITION.
            val error = when {
                parsedType == null -> Reason.SECTION_UNKNOWN_TYPE
                name == null -> Reason.SECTION_MISSING_NAME
                type == null -> Reason.SECTION_MISSING_TYPE
                live == null -> Reason.SECTION_MISSING_LIVE
                position == null -> Reason.SECTION_MISSING_POSITION
                position < 0 -> Reason.SECTION_INVALID_POSITION
                icon == null -> Reason.SECTION_MISSING_ICON
                else -> null
            }?.let { ParseIssue.Error(it, data = this) }

            error?.let(state::addIssue)

            return if (error == null) {
                // The checks above have already ruled out nulls here. A missing widget list
                // becomes an empty list.
                HomescreenSection(name!!, parsedType!!, live!!, position!!, icon!!, parsedWidgets ?: listOf())
            } else {
                null
            }
        }
    }

    enum class Type {
        OVERLAY
    }
}
