package com.ixrotor.android.mln.views.preferences

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceViewHolder
import com.ixrotor.android.mln.views.R

/** RadioPerference styles a Checkbox preference to look like a radio button. To enable radio-button like
 * behavior, use the RadioPreferenceGroup and add it to your preference fragment.
 */
class RadioPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.preferenceStyle) : CheckBoxPreference(context, attrs, defStyle) {

    private val config: PreferenceConfig
    init {
        // Swaps the checkbox widget for a radio-style one while keeping CheckBoxPreference's
        // checked state.
        widgetLayoutResource = R.layout.preference_widget_radio
        config = PreferenceConfig.from(context, attrs)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        // Runs after super so the size and dividers override what the base binding set.
        config.configHolder(holder!!)
        (holder.findViewById(R.id.title) as? TextView)?.apply {
            // Lets long radio titles wrap to at most three lines instead of being cut to one.
            isSingleLine = false
            maxLines = 3
        }
    }
}
