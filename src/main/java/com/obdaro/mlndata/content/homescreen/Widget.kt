/*
 * Models home-screen widgets and turns raw Gson-parsed widget entries into typed widgets. Each
 * Data holds the nullable JSON fields. Its parseWidget checks them, reports at most one ParseIssue
 * to the shared ParseState, and returns either a Widget or null. Only the NEWS_LIST type builds a
 * widget. Its nested config JSON is deserialized through the state's Gson context into
 * NewsListConfig.Data, which supplies hasHero and articleCount.
 */
package com.obdaro.mlndata.content.homescreen

import com.obdaro.mlndata.content.uri.MlnNavUri
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

sealed class Widget {
    enum class Type { NEWS_LIST }

    abstract val id: String
    abstract val position: Int
    abstract val live: Boolean
    abstract val contentUri: String
    abstract val title: String?

    class NewsListWidget(override val id: String,
                         override val position: Int,
                         override val live: Boolean,
                         override val contentUri: String,
                         override val title: String?,
                         val hasHero: Boolean,
                         val articleCount: Int) : Widget()

    class Data(
            @Expose val id: String?,
            @Expose val position: Int?,
            @Expose val type: String?,
            @Expose val live: Boolean?,
            @Expose val title: String?,
            @Expose @SerializedName("category_id") val categoryId: String?,
            @Expose @SerializedName("subcategory_id") val subcategoryId: String?,
            @Expose val config: JsonElement?) {

        override fun toString(): String =
                "Widget(\"$id\", $type): live,$live, position:$position, " +
                        "roughUri:~nav://$categoryId/$subcategoryId, config:{$config}"

        // Returns null whenever an issue is recorded.
        fun parseWidget(state: HsConfigGsonAdapter.ParseState): Widget? {
            var widget: Widget? = null
            var err: ParseIssue.Error? = null
            try {
                val parsedType = type?.run {
                    try {
                        // Uppercasing makes the match case-insensitive, so "news_list" maps to
                        // NEWS_LIST; an unknown name yields null instead of an exception.
                        Type.valueOf(type.toUpperCase())
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                }
                // Checks run in order and only the first failure is reported: an entry missing
                // both id and position gets only WIDGET_MISSING_ID.
                val issueReason: ParseIssue.Reason? =
                        when {
                            id == null -> ParseIssue.Reason.WIDGET_MISSING_ID
                            position == null -> ParseIssue.Reason.WIDGET_MISSING_POSITION
                            // Position zero is accepted; only negative values fail.
                            position < 0 -> ParseIssue.Reason.WIDGET_INVALID_POSITION
                            parsedType == null -> ParseIssue.Reason.WIDGET_UNKNOWN_TYPE
                            live == null -> ParseIssue.Reason.WIDGET_MISSING_LIVE
                            categoryId == null -> ParseIssue.Reason.WIDGET_MISSING_CATEGORY_ID
                            subcategoryId == null -> ParseIssue.Reason.WIDGET_MISSING_SUBCATEGORY_ID
                            config == null -> ParseIssue.Reason.WIDGET_MISSING_CONFIG
                            else -> null
                        }

                err = issueReason?.run { ParseIssue.Error(this, data = this@Data) }

                // This runs even when validation already failed. If it throws, the catch below
                // replaces the validation error with UNEXPECTED_EXCEPTION.
                val contentUri = MlnNavUri(categoryId, subcategoryId).asStringUrl()
                if (err == null && parsedType == Type.NEWS_LIST) {
                    val configData = state.context.deserialize<NewsListConfig.Data>(config, NewsListConfig.Data::class.java)
                    val config = configData.parseConfig()
                    widget = NewsListWidget(id!!, position!!, live!!, contentUri, title,
                            config.hasHero, config.articleCount)
                }
            } catch (e: Exception) {
                // The widget is assigned last in the try block, so after any exception it stays
                // null.
                err = ParseIssue.Error(ParseIssue.Reason.UNEXPECTED_EXCEPTION, e, this)
            }

            if (err != null)
                state.addIssue(err!!)
            return widget
        }
    }
}
