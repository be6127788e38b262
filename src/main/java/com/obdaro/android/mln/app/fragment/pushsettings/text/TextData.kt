/*
 * Holds styled text for a stream row, with optional color and size overrides left null when unset.
 */
package com.obdaro.android.mln.app.fragment.pushsettings.text

import android.text.SpannableString

import com.ixrotor.android.mln.streams.adapter.StreamData

import java.util.Random

data class TextData(val text: SpannableString, val textColor: Int? = null, val backgroundColor: Int? = null, val textSize: Int? = null) : StreamData {

    override fun getId(): String {
        return "${text}.${Random().nextInt()}"
    }

}
