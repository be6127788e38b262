/*
 * Shows a Nativo sponsored article inside a fragment. onCreate rebuilds NtvAdData from the JSON
 * that newFragment stored in the arguments. onCreateView then binds the views, fills in the title,
 * byline and images, and loads the sponsored article URL into a WebView. While the fragment is
 * resumed, a posted loop keeps requesting layout until WebClient marks the page finished, and
 * onPause removes that loop. contentWebViewOnPageFinished asks the SDK to prefetch an ad for the
 * section, and both the success and failure callbacks then try to place an ad. Links tapped in the
 * page open outside the app through a VIEW intent.
 */
package com.obdaro.android.mln.ads.networks.nativo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Browser
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.tools.data.CacheUtils
import com.ixrotor.android.mln.kotlin.extensions.articleConfig
import com.ixrotor.android.mln.kotlin.extensions.postLoop
import com.squareup.picasso.Picasso
import net.nativo.sdk.NativoSDK
import net.nativo.sdk.ntvadtype.NtvBaseInterface
import net.nativo.sdk.ntvadtype.landing.NtvLandingPageInterface
import net.nativo.sdk.ntvcore.NtvAdData
import net.nativo.sdk.ntvcore.NtvSectionAdapter
import org.json.JSONObject
import timber.log.Timber
import java.util.Date
import java.util.Random

class NativoLandingFragment : Fragment(), NtvLandingPageInterface, NtvSectionAdapter {

	/**
	 * Set only in onCreate, and every later method reads it, so nothing may touch it before
	 * onCreate has run.
	 */
	private lateinit var adData: NtvAdData

	private lateinit var adContainerView: ViewGroup
	private lateinit var titleView: TextView
	private lateinit var authorImageView: ImageView
	private lateinit var authorBylineView: TextView
	private lateinit var previewImageView: ImageView
	private lateinit var webContentView: WebView

	private lateinit var webClient: WebClient

	/**
	 * Holds the runnable returned by postLoop so that stopWebLayout can remove it later. It stays
	 * null until the first onResume.
	 */
	private var layoutLoop: Runnable? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Malformed JSON makes the JSONObject constructor throw. Missing arguments or a missing
		// key lead to the IllegalStateException below.
		arguments?.getString(EXTRA_AD_JSON)?.let { adDataJson ->
			adData = NtvAdData.initWithAdContent(JSONObject(adDataJson))
		} ?: throw IllegalStateException("Unable to start Nativo Landing Fragment without ad json.")
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(
			R.layout.fragment_nativo_native_landing_page,
			container,
			false
		)

		// Must run before configureNativeElements, because that method writes into the lateinit
		// views assigned here.
		bindViews(view)
		configureNativeElements()

		return view
	}

	override fun onResume() {
		super.onResume()

		webContentView.onResume()
		// A new loop is posted on every resume, and the matching onPause removes it.
		requestWebLayout()
	}

	override fun onPause() {
		super.onPause()

		webContentView.onPause()

		stopWebLayout()
	}

	override fun onDestroy() {
		super.onDestroy()

		// Loads an empty page so the current article is cleared before the WebView is destroyed.
		webContentView.loadUrl("about:blank")
		webContentView.destroy()
	}

	fun requestWebLayout() {
		// Keeps requesting layout until the page has finished loading
		layoutLoop = webContentView.postLoop(500, 1000) {
			requestLayout()

			Timber.i("Looping to request layout and will repeat = ${!webClient.hasFinished}")
			// Returns the negation of hasFinished, so the value turns false once onPageFinished
			// has set the flag.
			!webClient.hasFinished
		}
	}

	fun stopWebLayout() {
		// Removes the pending runnable from the WebView's queue, so no layout request fires while
		// the fragment is paused.
		layoutLoop?.let {
			webContentView.removeCallbacks(it)
		}
	}

	private fun tryPlaceAd() {
		// A fresh random tag is generated for each placement attempt.
		val tag = Random().nextInt()

		NativoSDK.getInstance().placeAdInView(
			webContentView,
			adContainerView,
			adData.sectionUrl,
			tag,
			this,
			null
		)
	}

	fun configureNativeElements() {
		titleView.text = adData.title
		// The author name is inserted into a formatted string resource rather than shown on its
		// own.
		authorBylineView.text = getString(R.string.nativo_author_string, adData.authorName)
		Picasso.get()
			.load(adData.authorImageURL)
			.into(authorImageView)
		Picasso.get()
			.load(adData.previewImageURL)
			.into(previewImageView)

		// WebClient is already attached in bindViews, so this load is what later sets hasFinished.
		webContentView.loadUrl(adData.sponsoredArticleURL)
	}

	override fun hasbuiltView(view: View?, baseInterface: NtvBaseInterface?, nativoAd: NtvAdData?) {

	}

	override fun needsDisplayLandingPage(sectionUrl: String?, adId: Int) {

	}

	override fun needsDisplayClickOutURL(sectionUrl: String?, clickOutUrl: String?) {

	}

	override fun contentWebViewOnPageFinished() {
		// The prefetch result arrives through onReceiveAd or onFail, and both of them call
		// tryPlaceAd. Placement is therefore attempted whether or not the prefetch succeeds.
		NativoSDK.getInstance().prefetchAdForSection(adData.sectionUrl, this, null)
	}

	override fun contentWebViewOnReceivedError(error: String?) {
		Timber.w("Nativo Landing Page error: $error")
	}

	/**
	 * Accepts every index without checking it.
	 */
	override fun shouldPlaceAdAtIndex(sectionUrl: String?, index: Int): Boolean = true

	override fun getLayout(context: Context?): Int = R.layout.fragment_nativo_native_landing_page

	override fun contentWebViewShouldScroll(): Boolean = false

	/**
	 * Returns null, so no custom layout class is registered for any index or template.
	 */
	override fun registerLayoutClassForIndex(index: Int, template: NtvAdData.NtvAdTemplateType?): Class<out View>? {
		return null
	}

	override fun getAdContainerView(): View = adContainerView
	override fun getTitleLabel(): TextView = titleView
	/**
	 * There are no date or preview-text labels, and formatDate returns an empty string for any
	 * date.
	 */
	override fun getDateLabel(): TextView? = null
	override fun getPreviewTextLabel(): TextView? = null
	override fun formatDate(date: Date?): String = ""
	override fun getAuthorImageView(): ImageView = authorImageView
	override fun getAuthorNameLabel(): TextView = authorBylineView
	override fun getPreviewImageView(): ImageView = previewImageView
	override fun getContentWebView(): WebView = webContentView
	override fun onReceiveAd(sectionUrl: String?, nativoAd: NtvAdData?) = tryPlaceAd()
	override fun onFail(sectionUrl: String?) = tryPlaceAd()

	override fun bindViews(view: View?) {
		// The inflated root view itself serves as the ad container.
		adContainerView = view as? ViewGroup
			?: throw IllegalStateException("Unable to bind views for Nativo Landing Page because base view is null or not a ViewGroup.")

		// Each lookup casts the view to the expected type. A missing id or a wrong type throws,
		// naming the resource entry and the expected class.
		titleView = adContainerView.findViewById<View>(R.id.content_title) as? TextView ?: throw IllegalStateException("Unable to find view with id ${adContainerView.resources.getResourceEntryName(R.id.content_title)} and type ${TextView::class.java.simpleName}")
		authorImageView = adContainerView.findViewById<View>(R.id.author_image) as? ImageView ?: throw IllegalStateException("Unable to find view with id ${adContainerView.resources.getResourceEntryName(R.id.author_image)} and type ${ImageView::class.java.simpleName}")
		authorBylineView = adContainerView.findViewById<View>(R.id.author_byline) as? TextView ?: throw IllegalStateException("Unable to find view with id ${adContainerView.resources.getResourceEntryName(R.id.author_byline)} and type ${TextView::class.java.simpleName}")
		previewImageView = adContainerView.findViewById<View>(R.id.preview_image) as? ImageView ?: throw IllegalStateException("Unable to find view with id ${adContainerView.resources.getResourceEntryName(R.id.preview_image)} and type ${ImageView::class.java.simpleName}")
		webContentView = adContainerView.findViewById<View>(R.id.web_content) as? WebView ?: throw IllegalStateException("Unable to find view with id ${adContainerView.resources.getResourceEntryName(R.id.web_content)} and type ${WebView::class.java.simpleName}")

		// Passes a cache directory named "webview" to the WebView configuration.
		val webviewcache = CacheUtils.getInternalCacheDir(webContentView.context, "webview")

		webContentView.articleConfig(webviewcache)

		webClient = WebClient()
		webContentView.webViewClient = webClient

		val bannerTextView: TextView = adContainerView.findViewById<View>(R.id.nativo_sponsored_content_banner) as? TextView ?: throw IllegalStateException("Unable to find view with id ${adContainerView.resources.getResourceEntryName(R.id.nativo_sponsored_content_banner)} and type ${TextView::class.java.simpleName}")
		// The sponsored-content banner takes its text color from the app theme tinter.
		bannerTextView.setTextColor(MobileLocalNews.getAppThemeTinter().color)
	}

	class WebClient : WebViewClient() {
		/**
		 * A new WebClient is created in each bindViews call, so each new view starts with this
		 * flag false. Nothing resets it afterwards.
		 */
		var hasFinished: Boolean = false

		override fun onPageFinished(view: WebView?, url: String?) {
			super.onPageFinished(view, url)

			// Asks for one more layout pass once loading completes, in case the layout loop has
			// not fired since then.
			view?.requestLayout()
			hasFinished = true
		}

		override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
			return handleUri(view, request?.url)
		}

		override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
			return handleUri(view, Uri.parse(url))
		}

		private fun handleUri(view: WebView?, uri: Uri?): Boolean {
			// Every link is opened in an external browser
			val context = view!!.context
			val intent = Intent(Intent.ACTION_VIEW, uri).apply {
				addCategory(Intent.CATEGORY_BROWSABLE)
				// Tags the intent with this app's package name as the Browser application id.
				putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
			}

			context.startActivity(intent)

			// Returning true stops the WebView from loading the URL itself, so the page never
			// navigates inside the app.
			return true
		}
	}

	companion object {
		@JvmStatic val TAG: String = NativoLandingFragment::class.java.simpleName
		/**
		 * Prefixed with the class simple name, giving a key such as
		 * "NativoLandingFragment.EXTRA_AD_JSON".
		 */
		private val EXTRA_AD_JSON = "${TAG}.EXTRA_AD_JSON"

		@JvmStatic
		fun newFragment(adData: NtvAdData): NativoLandingFragment {
			return NativoLandingFragment().apply {
				arguments = Bundle().apply {
					// Stores the raw ad content as a JSON string so it fits in the Bundle;
					// onCreate parses it back with NtvAdData.initWithAdContent.
					putString(EXTRA_AD_JSON, adData.rawContent.toString())
				}
			}
		}
	}
}
