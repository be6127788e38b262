/*
 * Describes one button row in a stream list: its label, what pressing it should do and its
 * position, with a factory for the push-enable button.
 */
package com.obdaro.android.mln.app.fragment.pushsettings.buttons

import android.content.Context

import com.obdaro.android.mln.R
import com.ixrotor.android.mln.streams.adapter.StreamData

data class ButtonData(val text: String, val purpose: Purpose, val index: Int) : StreamData {

    override fun getId(): String {
        // Example: ENABLE_PUSH at index 2 gives "ENABLE_PUSH.2".
        return "${purpose.name}.$index"
    }

    companion object {
        @JvmStatic
        fun getPushButton(context: Context, index: Int): ButtonData {
            return ButtonData(
                    context.getString(R.string.button_push_enable_text),
                    Purpose.ENABLE_PUSH,
                    index)
        }
    }

    enum class Purpose {
        ENABLE_PUSH
    }
}
