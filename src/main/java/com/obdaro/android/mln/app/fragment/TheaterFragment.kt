/*
 * Hosts a web page's fullscreen custom view inside the fragment's own layout. The page enters and
 * leaves fullscreen through chromeClient, which is built with this fragment as its host. The
 * backdrop exists only between onCreateView and onDestroyView, and a show can start only while it
 * exists. showView and showCallback are set and cleared together, and showIsRunning is derived
 * from showView. The activity hears each start and end only if it implements Listener.
 */
package com.obdaro.android.mln.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

import androidx.fragment.app.Fragment

import com.obdaro.android.mln.databinding.FragmentTheaterLayoutBinding
import com.obdaro.android.mln.web.browser.DefaultChromeClient

/**
 * Shows a web page's fullscreen view (a "show", e.g. a video) over the activity; the activity, a
 * [Listener], is told when a show starts and ends. The view is hidden while no show runs.
 */
class TheaterFragment : Fragment(), DefaultChromeClient.CustomViewHost {
    interface Listener {
        fun onShowStateChanged(running: Boolean)
    }

    /**
     * The client is built with this fragment as its CustomViewHost, so it must be the
     * WebChromeClient given to the web view whose fullscreen views should land here.
     */
    val chromeClient = DefaultChromeClient(this)

    private var backdrop: ViewGroup? = null
    private var showView: View? = null
    private var showCallback: WebChromeClient.CustomViewCallback? = null

    val showIsRunning: Boolean
        get() = showView != null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentTheaterLayoutBinding.inflate(inflater, container, false).root.also {
            it.visibility = View.GONE
            backdrop = it
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends any running show while backdrop is still set, so removeView runs, the page's
        // callback is told, and the listener gets false before the reference is dropped.
        onHideCustomView()
        backdrop = null
    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // The local copy lets the null check below smart-cast, so the later addView uses the same
        // non-null backdrop.
        val backdrop = backdrop
        // One show at a time, and none without a view to show it in.
        if (showIsRunning || backdrop == null) {
            // A refused view is reported hidden at once, so the page does not stay in a fullscreen
            // state that nothing shows.
            callback.onCustomViewHidden()
            return
        }
        showView = view
        showCallback = callback
        backdrop.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        (activity as? Listener)?.onShowStateChanged(true)
    }

    override fun onHideCustomView() {
        // Returns early when no show runs, so calls from both the page and onDestroyView notify
        // only once.
        val view = showView ?: return
        backdrop?.removeView(view)
        // showView is cleared before the callback runs, so a re-entrant onHideCustomView from
        // inside the callback returns at the first line.
        showView = null
        showCallback?.onCustomViewHidden()
        showCallback = null
        (activity as? Listener)?.onShowStateChanged(false)
    }
}
