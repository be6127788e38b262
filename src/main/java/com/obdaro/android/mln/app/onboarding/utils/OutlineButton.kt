/*
 * Button with an outline background loaded from resources, which setColor recolours together with
 * its text.
 */
package com.obdaro.android.mln.app.onboarding.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.obdaro.android.mln.R

class OutlineButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {

    init {
        background = ContextCompat.getDrawable(context, R.drawable.outline_button_background)

    }

    fun setColor(color: Int) {
        setTextColor(color)
        val background  = this.background

        // On Lollipop and later a RippleDrawable background gets its ripple colour set and only
        // its outline layer tinted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && background is RippleDrawable) {
            background.setColor(ColorStateList.valueOf(color))
            val drawable = background.findDrawableByLayerId(R.id.outline)
            // SRC_IN keeps the layer's own alpha shape and swaps in the given colour.
            drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        else{
            // Any other background is tinted whole with the same SRC_IN filter.
            background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
}
