/*
 * Lets callers stack url handlers on one WebViewClient, and its override asks each one in turn.
 */
package com.obdaro.android.mln.articles.web.extensions

import android.webkit.WebView
import android.webkit.WebViewClient

/** A web client whose extensions, in the order added, get the first chance at each link the page opens. */
class ExtensibleWebClient : WebViewClient() {
    interface Extension {
        /** True when the extension handled the url and the web view must not load it. */
        fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
    }

    private val extensions = mutableListOf<Extension>()

    fun addExtension(extension: Extension) {
        extensions.add(extension)
    }

    /**
     * any stops at the first extension that returns true, so later ones are not asked. With no
     * extensions it returns false and the web view loads the url.
     */
    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        extensions.any { it.shouldOverrideUrlLoading(view, url) }
}
