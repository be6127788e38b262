/*
 * Shows a policy web page in a WebView hosted by CcpaActivity, with the URL, title, menu tint and
 * back-navigation choice passed through the arguments bundle that newInstance builds. onCreateView
 * configures the WebView and copies those arguments into fields. onResume then loads the URL
 * unless the WebView already shows it, and both onActivityCreated and onResume push the title and
 * back icon to the activity. The controls menu item forwards to the activity's launchControls,
 * whether it is tapped as its text action view or selected as a plain item. The WebView's
 * onResume, onPause and destroy follow the fragment lifecycle, each guarded by the lateinit check.
 */
package com.obdaro.android.mln.settings.ccpa

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.tools.data.CacheUtils
import com.obdaro.mlndata.compliance.ccpa.CcpaConfiguration
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import kotlin.math.roundToInt

class CcpaPolicyFragment : Fragment() {
    /**
     * Empty until onCreateView reads EXTRA_URL; onResume compares it with webView.url to decide
     * whether to load.
     */
    private var ccpaUrl: String = ""
    private var title: String = ""
    private var canGoBack: Boolean = false
    /**
     * Colour handed to AppThemeTinter.colorizeMenu; it is 0 when no arguments were set.
     */
    private var tint: Int = 0
    /**
     * Assigned in onCreateView; the lifecycle methods check isInitialized so they do nothing if
     * onCreateView has not run.
     */
    lateinit var webView: WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.web_view_fragment, container, false).apply {
            // This resolves to the fragment's setHasOptionsMenu, not a View method, so
            // onCreateOptionsMenu gets called.
            setHasOptionsMenu(true)
        }

        // Fails fast, naming the resource entry, if the layout has no WebView under this id.
        val webView: WebView = view.findViewById<View>(R.id.webView) as? WebView
            ?: throw IllegalStateException(
                "Unable to find view with id ${view.resources.getResourceEntryName(R.id.webView)} and type ${WebView::class.java.simpleName}"
            )
        webView.visibility = View.VISIBLE
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        val settings = webView.settings
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.javaScriptEnabled = true
        // LOAD_NO_CACHE makes each load fetch from the network instead of using cached responses.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        settings.displayZoomControls = true
        settings.setAppCacheEnabled(true)
        val cacheDir = CacheUtils.getInternalCacheDir(inflater.context, "webview")
        // The app cache's path setter is gone from the SDK (API 33 dropped the app cache); the folder is still made.
        this.webView = webView
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()

        // A missing URL throws here, so the fragment has to be created through newInstance or
        // given EXTRA_URL some other way.
        ccpaUrl = arguments?.getString(EXTRA_URL) ?: throw IllegalStateException("Unable to load policy page as url not provided.")
        title = arguments?.getString(EXTRA_TITLE) ?: "PRIVACY POLICY"
        tint = arguments?.getInt(EXTRA_TINT) ?: 0
        // getBoolean and getInt return false and 0 for a missing key; the elvis defaults only
        // apply when the bundle itself is null.
        canGoBack = arguments?.getBoolean(EXTRA_GO_BACK) ?: false
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When canGoBack is true, 0 is passed instead of the close drawable.
        val icon = if (canGoBack) 0 else R.drawable.ic_close_white
        (activity as? CcpaActivity)?.apply {
            setPageTitle(this@CcpaPolicyFragment.title)
            setBackIcon(icon)
        }
    }

    override fun onResume() {
        super.onResume()
        if (this::webView.isInitialized) {
            webView.onResume()
            // Any page other than ccpaUrl, including one reached by following a link, is replaced
            // by ccpaUrl when the fragment resumes.
            if (webView.url != ccpaUrl) {
                webView.loadUrl(ccpaUrl)
            }
        }
        val icon = if (canGoBack) 0 else R.drawable.ic_close_white
        (activity as? CcpaActivity)?.apply {
            setPageTitle(this@CcpaPolicyFragment.title)
            setBackIcon(icon)
        }
    }

    override fun onPause() {
        super.onPause()
        if (this::webView.isInitialized) {
            webView.onPause()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (this::webView.isInitialized) {
            webView.destroy()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.privacy_policy_menu, menu)
        val ccpaControls = menu.findItem(R.id.controls)
        (ccpaControls?.actionView as? TextView)?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.controls_text_size_sp))
            // The dimension is rounded to whole pixels, and the same value pads both the left and
            // right sides.
            val h = resources.getDimension(R.dimen.controls_text_lr_padding).roundToInt()
            setPadding(h, 0, h, 0)
            gravity = Gravity.CENTER
            text = ccpaControls.title
            setTypeface(typeface, Typeface.BOLD)
            setOnClickListener {
                launchControls()
            }
        }
        AppThemeTinter.colorizeMenu(menu, tint)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.controls -> {
                launchControls()
            }
        }
        // The result of super is returned even after controls is handled, so this method does not
        // itself report the item as consumed.
        return super.onOptionsItemSelected(item)
    }

    private fun launchControls() {
        (activity as? CcpaActivity)?.launchControls()
    }

    /**
     * Declares the launchControls callback; the private launchControls above calls it on
     * CcpaActivity directly rather than through this interface.
     */
    interface Host {
        fun launchControls()
    }

    companion object {
        @JvmStatic
        val TAG: String = CcpaPolicyFragment::class.java.simpleName
        /**
         * Keys are prefixed with TAG, for example "CcpaPolicyFragment.EXTRA_URL".
         */
        private val EXTRA_URL = "$TAG.EXTRA_URL"
        private val EXTRA_TITLE = "$TAG.EXTRA_TITLE"
        private val EXTRA_TINT = "$TAG.EXTRA_TINT"
        private val EXTRA_GO_BACK = "$TAG.EXTRA_GO_BACK"

        @JvmStatic
        fun newInstance(ccpaConfig: CcpaConfiguration, invertTint: Int, canGoBack: Boolean, overrideUrl: String?): CcpaPolicyFragment {
            val fragment = CcpaPolicyFragment()
            val bundle = Bundle()
            val settingRetriever = MobileLocalNews.getSettingRetriever()
            // A non-null overrideUrl takes the place of the configuration's URL.
            bundle.putString(EXTRA_URL, overrideUrl ?: ccpaConfig.ccpaUrl)
            // The title comes from the "PP_TITLE" setting and falls back to "Privacy Policy"; the
            // "PRIVACY POLICY" default in onCreateView applies only when the argument is absent.
            bundle.putString(EXTRA_TITLE, settingRetriever.getSettingForKey("PP_TITLE").or("Privacy Policy"))
            bundle.putInt(EXTRA_TINT, invertTint)
            bundle.putBoolean(EXTRA_GO_BACK, canGoBack)
            fragment.arguments = bundle
            return fragment
        }
    }
}
