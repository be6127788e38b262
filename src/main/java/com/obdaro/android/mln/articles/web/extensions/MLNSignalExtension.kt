/*
 * Reads each url a page tries to open and, for the app's mln scheme or the mlnsignal scheme, calls
 * the matching receiver method instead. Urls in any other scheme are left unclaimed.
 */
package com.obdaro.android.mln.articles.web.extensions

import android.net.Uri
import android.webkit.WebView

import com.obdaro.android.mln.web.signals.AppEventSignal
import com.obdaro.android.mln.web.signals.NavigationSignal
import com.obdaro.android.mln.web.signals.SignalReceiver
import com.obdaro.mlndata.content.uri.MlnUris

/**
 * Turns the links a page opens into signals: mlnsignal://ready, mlnsignal://height?value=(CSS px),
 * mlnsignal://event?category=&action=&label= and any mln:// link (navigation).
 */
class MLNSignalExtension(private val receiver: SignalReceiver) : ExtensibleWebClient.Extension {
    /**
     * Returns true for every url in either scheme, even one with an unknown signal host or an
     * unparsable height, so such links are consumed with no call made.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        when (uri.scheme) {
            MlnUris.SCHEME -> receiver.onNavigationSignal(NavigationSignal(url))
            SCHEME -> when (uri.host) {
                "ready" -> receiver.onReadySignal()
                "height" -> uri.getQueryParameter("value")?.toFloatOrNull()?.let { receiver.onHeightChangeSignal(it) }
                "event" -> receiver.onAppEventSignal(AppEventSignal(
                    uri.getQueryParameter("category"), uri.getQueryParameter("action"), uri.getQueryParameter("label")))
            }
            else -> return false
        }
        return true
    }

    companion object {
        const val SCHEME = "mlnsignal"
    }
}
