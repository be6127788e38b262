package com.ixrotor.android.mln.views.preferences

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.ixrotor.android.mln.kotlin.extensions.styledAttributes
import com.ixrotor.android.mln.views.R

/** configuration for common preference use cases:
 * borders
 * title size override
 */
class PreferenceConfig(
		var titleSize: Float = -1f,
		var borderTop: Boolean = false,
		var borderBottom: Boolean = false) {

	fun configHolder(holder: PreferenceViewHolder) {
		// A size of zero or below leaves the title at its themed size; -1 is the default meaning
		// "no override".
		titleSize.takeIf { it > 0 }?.let {
			(holder.findViewById(android.R.id.title) as? TextView)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
		}
		holder.setDividerAllowedAbove(borderTop)
		holder.setDividerAllowedBelow(borderBottom)
	}

	companion object {
		private const val BORDER_TOP_FLAG = 0x1
		private const val BORDER_BOTTOM_FLAG = 0x2

		/**
         * Read TextPreference and BorderPreference xml attributes to create a PreferenceConfig
         */
        @JvmStatic
        fun from(context: Context, attrs: AttributeSet?): PreferenceConfig {
            // A missing textSize attribute yields -1, which configHolder ignores.
            val textSize = attrs.styledAttributes(context, R.styleable.TextPreference) {
                getDimension(R.styleable.TextPreference_textSize, -1f)
			}
            val borders = attrs.styledAttributes(context, R.styleable.BorderPreference) {
				getInt(R.styleable.BorderPreference_showBorder, 0)
			}

			// showBorder is a bit mask: 1 draws the top border, 2 the bottom, 3 both. Kotlin's
			// infix and binds tighter than !=, so this evaluates as (borders and FLAG) != 0.
			return PreferenceConfig(textSize, borders and BORDER_TOP_FLAG != 0, borders and BORDER_BOTTOM_FLAG != 0)
		}
	}
}
