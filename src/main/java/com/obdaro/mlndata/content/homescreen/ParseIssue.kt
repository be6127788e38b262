/*
 * Describes one parse problem as a reason, the data that caused it, and an optional cause. Error
 * carries the same facts as a Throwable, and ParseState turns it back into a ParseIssue.
 */
package com.obdaro.mlndata.content.homescreen

data class ParseIssue(val reason: Reason, val data: Any? = null, val cause: Throwable? = null) {
    enum class Reason {
        ERROR_CONFIG,
        UNEXPECTED_EXCEPTION,
        SECTION_MISSING_NAME,
        SECTION_UNKNOWN_TYPE,
        SECTION_MISSING_TYPE,
        SECTION_MISSING_POSITION,
        SECTION_INVALID_POSITION,
        SECTION_MISSING_LIVE,
        SECTION_MISSING_ICON,
        WIDGET_MISSING_ID,
        WIDGET_MISSING_POSITION,
        WIDGET_INVALID_POSITION,
        WIDGET_UNKNOWN_TYPE,
        WIDGET_MISSING_LIVE,
        WIDGET_MISSING_CATEGORY_ID,
        WIDGET_MISSING_SUBCATEGORY_ID,
        WIDGET_MISSING_CONFIG,
        NEWS_LIST_MISSING_HERO,
        NEWS_LIST_MISSING_ARTICLE_COUNT,
    }

    /**
     * The message is the reason's name. Cause comes before data here, unlike in ParseIssue, so
     * pass data by name.
     */
    class Error(val reason: Reason, cause: Throwable? = null, val data: Any? = null) : Throwable(reason.name, cause)
}
