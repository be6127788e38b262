/*
 * A preference category that passes each bound view holder to a PreferenceConfig built from its
 * context and attributes, after the base class binds it.
 */
package com.ixrotor.android.mln.views.preferences

import android.content.Context
import android.util.AttributeSet

import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder

class CategoryPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PreferenceCategory(context, attrs) {
    val config = PreferenceConfig.from(context, attrs)

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)

        // A null holder throws here.
        config.configHolder(holder!!)
    }
}
