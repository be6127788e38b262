/*
 * A dialog fragment made through create(), which stores the starting index in the arguments so it
 * survives recreation. onCreateDialog reads it back into the seek bar. Only moves the user makes
 * are reported, and the OK button just closes the dialog, so the size is applied live rather than
 * on confirm.
 */
package com.obdaro.android.mln.articles

import android.app.Dialog
import android.os.Bundle
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.obdaro.android.mln.databinding.ArticleFontResizeDialogBinding

/** A slider over the article font sizes (index 0 to 4); each move is passed to the activity, a [FontSizeChangeListener]. */
class FontSizeSelectionDialogFragment : DialogFragment() {
    interface FontSizeChangeListener {
        fun onFontSizeChanged(sizeIndex: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = ArticleFontResizeDialogBinding.inflate(layoutInflater)
        // requireArguments() throws if the fragment was made without create().
        binding.sizeSeeker.progress = requireArguments().getInt(ARG_INDEX)
        binding.sizeSeeker.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser filters out progress set by code. An activity that does not implement
                // the listener gets no calls.
                if (fromUser) (activity as? FontSizeChangeListener)?.onFontSizeChanged(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        return AlertDialog.Builder(requireContext())
            .setView(binding.root)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        private const val ARG_INDEX = "FontSizeSelectionDialogFragment.ARG_INDEX"

        @JvmStatic
        fun create(index: Int) = FontSizeSelectionDialogFragment().apply {
            arguments = Bundle().apply { putInt(ARG_INDEX, index) }
        }
    }
}
