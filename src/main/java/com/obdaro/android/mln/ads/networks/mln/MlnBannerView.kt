/*
 * A box ad presenter for a stream list. It keeps the bound view through the WeakRef delegate,
 * pushes the ad image into the view when attached, and sends clicks to the view's openAd.
 * Impressions go straight to the ad model.
 */
package com.obdaro.android.mln.ads.networks.mln

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Completable
import rx.subjects.BehaviorSubject

/**
 * A WebView that renders an ad banner's HTML. Links the page tries to open are routed to the
 * banner's onClick instead of navigating, and an impression is reported whenever the view is
 * attached to a window. Each setAd call installs a new BannerClient bound to that banner before
 * loading its HTML. The client reports page completion either to a caller callback or to loadBus,
 * and the Completable overload waits on loadBus.
 */
@SuppressLint("SetJavaScriptEnabled")
class MlnBannerView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyle: Int = 0
) : WebView(context, attributeSet, defStyle) {

    /**
     * Replays the latest finished banner to new subscribers. The filter in setAd keeps a finish
     * event from one banner from completing another banner's request.
     */
    private val loadBus = BehaviorSubject.create<MlnAd.Banner>()
    private var bannerAd: MlnAd.Banner? = null
    /**
     * Kept in a field so the same function object, owned by the view, is what every BannerClient's
     * WeakRef delegate holds.
     */
    private val loadCallback: (MlnAd.Banner) -> Unit = { loadBus.onNext(it) }

    init {
        setVerticalScrollBarEnabled(false)
        setHorizontalFadingEdgeEnabled(false)
        @Suppress("DEPRECATION")
        settings?.apply {
            // Caching is off, so each banner's resources are fetched again rather than reused.
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
        }
        isFocusable = false
        isFocusableInTouchMode = false
    }

    fun setAd(bannerAd: MlnAd.Banner, onFinish: ((MlnAd.Banner) -> Unit)?) {
        this.bannerAd = bannerAd
        webViewClient = BannerClient(bannerAd, onFinish)
        // The base URL gives relative links and resources in the HTML an origin to resolve
        // against; about:blank is the history entry.
        loadDataWithBaseURL(BASE_URL, bannerAd.htmlContent, MIME_TYPE, ENCODING, BLANK_PAGE)
    }

    fun setAd(bannerAd: MlnAd.Banner): Completable {
        this.bannerAd = bannerAd
        webViewClient = BannerClient(bannerAd, loadCallback)
        loadDataWithBaseURL(BASE_URL, bannerAd.htmlContent, MIME_TYPE, ENCODING, BLANK_PAGE)

        // For example, after setAd(A) then setAd(B), a late finish for A is filtered out and only
        // B's finish completes this. first() ends the stream, and toCompletable drops the banner
        // value.
        return loadBus.asObservable().filter { it == bannerAd }.first().toCompletable()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This runs on every attach, so detaching and reattaching reports another impression for
        // the same banner.
        bannerAd?.onImpression()
    }

    private class BannerClient(private val bannerAd: MlnAd.Banner, onFinish: ((MlnAd.Banner) -> Unit)?) : WebViewClient() {
        private val listener: ((MlnAd.Banner) -> Unit)? by WeakRef(onFinish)

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            bannerAd.onClick(view.context, url)
            // Returning true stops the WebView from loading the URL itself; the banner handles it
            // in onClick.
            return true
        }

        /**
         * This is the request-based overload for newer platform levels; it passes the same URL as
         * a string.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            bannerAd.onClick(view.context, request.url.toString())
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Nothing is invoked when the listener is null, which happens when setAd was given
            // null.
            listener?.invoke(bannerAd)
        }
    }

    companion object {
        private const val BASE_URL = "http://www.adbase.example"
        private const val BLANK_PAGE = "about:blank"
        private const val MIME_TYPE = "text/html"
        private const val ENCODING = "UTF-8"
    }
}
