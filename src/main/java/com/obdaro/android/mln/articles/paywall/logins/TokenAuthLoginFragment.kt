/*
 * Shows a sign-in page in a WebView and turns its redirect into a paywall authorization for the
 * hosting activity, which must implement Host to supply the authentication service.
 * onActivityCreated loads the service's authenticate URL and installs a RedirectClient keyed to
 * its redirect host. A navigation to that host is processed off the main thread, and the result or
 * error is reported to the host on the main thread.
 */
package com.obdaro.android.mln.articles.paywall.logins

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.paywall.auth.TokenAuthenticationService
import okhttp3.HttpUrl
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TokenAuthLoginFragment : Fragment() {
  private lateinit var webview :WebView

  /**
   * Read on each use, this throws rather than returning null when the activity is absent or not a
   * Host.
   */
  private val paywallHost :Host get() {
    val host= activity
    if (host is Host) return host
    else
      throw IllegalStateException("Unable to get paywall host : $host is not ${Host::class.java.simpleName}")
  }

  override fun onCreateView(inflater :LayoutInflater, container :ViewGroup?, savedInstanceState :Bundle?) :View? {
    val view= inflater.inflate(R.layout.fragment_token_auth_login, container, false)
    webview= view.findViewById<View>(R.id.paywall_login_webview) as? WebView
        ?: throw IllegalStateException("Unable to find view with id ${view.resources.getResourceEntryName(R.id.paywall_login_webview)} and type ${WebView ::class.java.simpleName}")

    configureWebView(webview)

    return view
  }

  override fun onActivityCreated(savedInstanceState :Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // This must be set before the client is built, because processAuthUrl reads it when a redirect
    // arrives.
    authService= paywallHost.tokenAuthService
    val client= RedirectClient(authService.redirectHost) { processAuthUrl(it) }
    webview.webViewClient= client
    webview.loadUrl(authService.authenticateUrl)
  }

  override fun onResume() {
    super.onResume()
    webview.onResume()
  }

  override fun onPause() {
    super.onPause()
    webview.onPause()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancels any pending authorization so its callbacks cannot reach the host after destruction.
    authSub?.unsubscribe()
    webview.destroy()
  }

  private fun configureWebView(webview :WebView) {
    val settings= webview.settings
    settings.javaScriptEnabled= true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.mixedContentMode= WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
    webview.scrollBarStyle= View.SCROLLBARS_INSIDE_OVERLAY
    webview.isHorizontalScrollBarEnabled= false
    webview.isVerticalScrollBarEnabled= false
  }

  private var authSub :Subscription? = null

  private fun processAuthUrl(url :String) {
    // If the redirect fires more than once, only the latest URL's result reaches the host.
    authSub?.unsubscribe()
    // defer keeps the blocking call lazy, so it runs on the io scheduler rather than on the
    // calling thread.
    authSub= Observable.defer { Observable.just(authService.processResponseForAuthorization(url)) }
        .subscribeOn(Schedulers.io())
        .toSingle()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ auth -> paywallHost.onPaywallAuthorization(auth) },
            { ex ->
              paywallHost.onPaywallError(ex)
            })
  }

  private lateinit var authService :TokenAuthenticationService

  interface Host : PaywallHost {
    val tokenAuthService: TokenAuthenticationService
  }

  class RedirectClient(val targetHost :String, val onTarget :(String) -> Unit) :WebViewClient() {
    override fun shouldOverrideUrlLoading(view :WebView, url :String) :Boolean {
      // An unparseable URL gives a null host that never matches, so the WebView loads it normally.
      // Returning true on a match stops the WebView from loading the redirect page itself.
      val host= HttpUrl.parse(url)?.host()
      return if (targetHost == host) {
        onTarget(url)
        true
      } else
        false
    }
  }

  companion object {

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment TokenAuthLoginFragment.
     */
    @JvmStatic
    fun newInstance() :TokenAuthLoginFragment {
      val fragment= TokenAuthLoginFragment()
      val args= Bundle()
      fragment.arguments= args
      return fragment
    }
  }
}
