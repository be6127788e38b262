/*
 * Shows a Nativo ad's sponsored article URL full-screen inside a WebView. The ad reaches the
 * fragment through newInstance as the JSON string of its raw content. That string is stored in the
 * fragment arguments and rebuilt into NtvAdData in onCreate, so the ad survives fragment
 * recreation. onCreateView then builds the WebView, gives it a cache directory and starts the
 * load. Pause, resume and destroy are passed on to the WebView so it follows the fragment's
 * lifecycle.
 */
package com.obdaro.android.mln.ads.networks.nativo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.obdaro.android.tools.data.CacheUtils
import com.ixrotor.android.mln.kotlin.extensions.articleConfig
import net.nativo.sdk.ntvcore.NtvAdData
import org.json.JSONObject

/**
 * @see CacheUtils.getInternalCacheDir
 */
class ClickOutLandingFragment : Fragment() {

    private lateinit var adData: NtvAdData
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments mean the fragment was not made through newInstance, so creation fails
        // at once instead of showing an empty page.
        val jsonStr =
            arguments?.getString(EXTRA_AD_DATA) ?: throw IllegalStateException("Unable to create Nativo clickout landing page without valid ad data")
        adData = NtvAdData.initWithAdContent(JSONObject(jsonStr))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val webView = WebView(inflater.context)
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Both overrides in WebClient return false, so links tapped in the article load inside
        // this WebView and do not hand off to another app.
        webView.webViewClient = WebClient()

        val cacheDir = CacheUtils.getInternalCacheDir(webView.context, "webview")
        webView.articleConfig(cacheDir)
        webView.loadUrl(adData.sponsoredArticleURL)

        this.webView = webView
        return webView
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
    }

    class WebClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }
    }

    companion object {

        /**
         * Putting the class's canonical name in front keeps this argument key from clashing with
         * other keys in the same bundle.
         */
        private val EXTRA_AD_DATA = ClickOutLandingFragment::class.java.canonicalName + "_" + "EXTRA_AD_DATA"

        @JvmStatic
        fun newInstance(adData: NtvAdData): ClickOutLandingFragment {
            val fragment = ClickOutLandingFragment()
            val args = Bundle()
            args.putString(EXTRA_AD_DATA, adData.rawContent.toString())
            fragment.arguments = args
            return fragment
        }
    }
}
