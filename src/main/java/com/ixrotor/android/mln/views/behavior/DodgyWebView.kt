/*
 * A WebView that marks itself to dodge while its vertical over-scroll is clamped at a positive
 * offset, forwarding each change through its watcher delegate.
 */
package com.ixrotor.android.mln.views.behavior

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class DodgyWebView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : WebView(context, attributeSet, defStyle) {

    private var dodge:Boolean by DodgyWebViewChangeWatcher(false, false, this)

    override fun onOverScrolled(x: Int, y: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(x, y, clampedX, clampedY)
        // True only when the vertical scroll hits its limit at a positive offset; any other
        // over-scroll clears the flag.
        dodge = clampedY && y > 0
    }
}
