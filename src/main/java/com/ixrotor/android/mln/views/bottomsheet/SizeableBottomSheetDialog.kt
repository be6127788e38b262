package com.ixrotor.android.mln.views.bottomsheet

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrotor.android.mln.views.R

/**
 * A variant of the [com.google.android.material.bottomsheet.BottomSheetDialog] class that supports correct
 * window sizing for both phones and tablets.
 *
 * @param context A valid android [Context] to construct the dialog window
 * @param theme Theme resource (@style) to apply to the dialog
 * @param overridePeek if true (the default) will set the peek height to the actual content height
 */
class SizeableBottomSheetDialog(context: Context, theme: Int, private val overridePeek: Boolean = true) : BottomSheetDialog(context, theme) {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    if (overridePeek) {
      val view = findViewById<View>(R.id.design_bottom_sheet)
          ?: throw IllegalStateException("Unable to find bottom sheet behavior view for dialog")

      //Once the bottom sheet has been laid out, set its peek height to its measured height.
      view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
          // Removed at once so the peek height is set from the first layout only.
          view.removeOnLayoutChangeListener(this)

          val bottomSheetBehavior = BottomSheetBehavior.from(view)
          // Peeking at the full measured height shows the whole sheet when it opens.
          bottomSheetBehavior.peekHeight = view.measuredHeight
        }
      })
    }

    val width: Int = context.resources.getDimensionPixelSize(R.dimen.map_preference_bottom_width)

    // A zero or negative dimension means full width, as on phones; otherwise the fixed width
    // applies.
    window?.setLayout(if (width <= 0) MATCH_PARENT else width, MATCH_PARENT)
  }
}
