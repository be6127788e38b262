/*
 * A preference with a seek bar and a text label for a whole-number percent, stored and persisted
 * as an int out of 100, while value exposes it as a fraction. Binding finds both views, caps the
 * bar at 100 and registers this object as its listener. Every change then reaches the bar and
 * label through syncSeekBar, which leaves unbound views alone. The weakly held listener gets the
 * fraction only when a drag ends.
 */
package com.ixrotor.android.mln.views.preferences

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.views.R

class PercentPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.seekBarPreferenceStyle) : Preference(context, attrs, defStyleAttr), SeekBar.OnSeekBarChangeListener {
    val config                                = PreferenceConfig.from(context, attrs)
    var listener: OnPercentChangedListener?   by WeakRef(null)

    interface OnPercentChangedListener {
        fun onPercentChanged(preference: PercentPreference, percent: Float)
    }

    private var internalValue                 = 0

    var value: Float
        get() = internalValue / 100f
        set(value) {
            // Truncates toward zero: 0.257f gives 25, read back as 0.25.
            internalValue = (value * 100).toInt()
            persistInt(internalValue)
            syncSeekBar()
        }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)

        config.configHolder(holder!!)

        // Both views must exist in the bound layout or binding throws.
        val view      = holder.findViewById(R.id.seekbar) as? SeekBar ?: throw IllegalStateException("unable to bind percent preference to viewholder without a R.id.seekbar seekbar")
        textView      = holder.findViewById(R.id.seekbar_value) as? TextView ?: throw IllegalStateException("Unable to bind percent preference to viewholder without a R.id.seekbar_value text view")

        // With a maximum of 100, progress equals the stored int one to one.
        view.max                = 100 // max is always 100%
        view.keyProgressIncrement = 1
        view.setOnSeekBarChangeListener(this)

        seekBar = view

        syncSeekBar()
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        internalValue = if (restoreValue) {
            // Restores the persisted int, falling back to the default or 0; without restoring, the
            // default must be an Int or the cast throws.
            getPersistedInt(defaultValue as? Int ?: 0)
        } else {
            defaultValue as Int
        }

        syncSeekBar()
    }

    override fun onGetDefaultValue(a: TypedArray?, index: Int): Any {
        // Reads the XML default as an int, 0 when absent.
        return a!!.getInt(index, 0)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Dragging updates and persists the value and text continuously; the listener is called
        // only once the drag ends.
        internalValue = progress
        persistInt(internalValue)
        updateText()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        listener?.onPercentChanged(this, value)
    }

    private var seekBar: SeekBar? = null
    private var textView: TextView? = null

    private fun syncSeekBar() {
        // Setting progress can call onProgressChanged, which persists the same int again.
        seekBar?.progress = internalValue
        updateText()
    }

    private fun updateText() {
        val string = context.getString(R.string.percent_preference_format, internalValue)

        // The label is assigned only when its text differs from the formatted string.
        textView?.takeIf {
            string != it.text
        }?.apply {
            text = string
        }
    }
}
