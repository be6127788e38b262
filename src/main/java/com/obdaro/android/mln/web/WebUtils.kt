/*
 * Arguments are inserted verbatim between commas, so a string argument must carry its own quotes.
 */
package com.obdaro.android.mln.web

object WebUtils {
    /** A javascript: URL calling the page's function, e.g. buildJsCall("setFontSize", "18") gives "javascript:setFontSize(18)". */
    @JvmStatic
    fun buildJsCall(function: String, vararg args: String) = "javascript:$function(${args.joinToString(",")})"
}
