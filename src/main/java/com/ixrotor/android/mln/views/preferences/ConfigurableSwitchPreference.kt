/*
 * A switch preference that passes each bound view holder to a PreferenceConfig built from its
 * context and attributes, after the base class binds it.
 */
package com.ixrotor.android.mln.views.preferences

import android.content.Context
import android.util.AttributeSet

import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference

class ConfigurableSwitchPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwitchPreference(context, attrs) {
    val config = PreferenceConfig.from(context, attrs)

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        // A null holder throws here.
        super.onBindViewHolder(holder!!)

        config.configHolder(holder)
    }
}
