/*
 * Adds vertical spacing around date-topper rows in a RecyclerView, while every other row keeps the
 * default offsets. Both gaps come from dimension resources and are rounded to whole pixels.
 */
package com.obdaro.android.mln.app.ui.stream.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperViewHolder
import kotlin.math.roundToInt

class DateItemDecoration : RecyclerView.ItemDecoration() {

    private fun shouldDecorate(view: View, parent: RecyclerView): Boolean {
        return parent.getChildViewHolder(view) is DateTopperViewHolder
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (shouldDecorate(view, parent)) {
            val top = view.context.resources.getDimension(R.dimen.date_topper_top)
            val bottom = view.context.resources.getDimension(R.dimen.date_topper_bottom)
            // The row at adapter position 0 uses the bottom dimension for its top gap as well, so
            // a first-row header gets equal spacing; for example, a bottom of 7.6px gives 8px
            // above and 8px below.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, bottom.roundToInt(), 0, bottom.roundToInt())
            } else {
                outRect.set(0, top.roundToInt(), 0, bottom.roundToInt())
            }
        } else {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }

}
