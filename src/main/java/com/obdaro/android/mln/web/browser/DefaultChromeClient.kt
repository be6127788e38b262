/*
 * Passes a page's requests to show and hide a fullscreen view on to the host, which gets the view
 * and the callback unchanged.
 */
package com.obdaro.android.mln.web.browser

import android.view.View
import android.webkit.WebChromeClient

/** The chrome client the app's web views share: a page's fullscreen (custom) view, e.g. a video, goes to the host. */
class DefaultChromeClient(private val host: CustomViewHost) : WebChromeClient() {
    interface CustomViewHost {
        fun onShowCustomView(view: View, callback: CustomViewCallback)
        fun onHideCustomView()
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) = host.onShowCustomView(view, callback)

    override fun onHideCustomView() = host.onHideCustomView()
}
