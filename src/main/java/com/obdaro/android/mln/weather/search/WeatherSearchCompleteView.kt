/*
 * Autocomplete field for the channel search that filters on every input, even an empty one, and
 * offers the back key to a listener.
 */
package com.obdaro.android.mln.weather.search

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * The channel search field. Back, while the keyboard is up, goes first to the listener, which may consume it.
 */
class WeatherSearchCompleteView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : AppCompatAutoCompleteTextView(context, attrs) {

    interface OnBackListener {
        /** True when the back press was handled. */
        fun onBackPressed(): Boolean
    }

    var onBackListener: OnBackListener? = null

    /**
     * Returns true even for empty text, so the dropdown can show the default channels before
     * anything is typed.
     */
    override fun enoughToFilter(): Boolean = true

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only key-up is offered, so the listener runs once per press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && onBackListener?.onBackPressed() == true) {
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
