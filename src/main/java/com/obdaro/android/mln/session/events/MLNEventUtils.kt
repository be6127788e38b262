package com.obdaro.android.mln.session.events

object MLNEventUtils {
    /**
     * Joins the non-blank parts with " - ", e.g. "News - Local - Storm video".
     */
    @JvmStatic
    fun buildDescription(vararg parts: String?): String = parts.filterNot { it.isNullOrBlank() }.joinToString(" - ")
}
