/*
 * Sets up a WebView with JavaScript on, a default WebViewClient and the host's chrome client, then
 * loads the subcategory's first path when the arguments resolve to one.
 */
package com.obdaro.android.mln.categoryviewer.webfragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment
import com.obdaro.android.mln.databinding.WebViewFragmentBinding
import com.obdaro.mlndata.content.SubcategoryType

/** A web subcategory's tab: the page at the subcategory's first path. */
class WebViewFragment : SubcategoryBaseFragment() {

    /** An activity that supplies the chrome client its web pages use. */
    interface Host {
        fun getChromeClient(): WebChromeClient?
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebViewFragmentBinding.inflate(inflater, container, false).also { binding ->
            binding.webView.settings.javaScriptEnabled = true
            // A plain WebViewClient keeps followed links inside this WebView rather than handing
            // them to another app.
            binding.webView.webViewClient = WebViewClient()
            // Falls back to a plain chrome client when the activity is not a Host or gives null.
            binding.webView.webChromeClient = (activity as? Host)?.getChromeClient() ?: WebChromeClient()
            // No subcategory or no paths leaves the page blank.
            subcategory?.paths?.firstOrNull()?.let { binding.webView.loadUrl(it) }
        }.root

    override fun getSubcatType() = SubcategoryType.WEB
}
