/*
 * A view holder that inflates view_date_topper and uses one TextView either for an uppercased
 * notification date or for styled free text. It also supplies item margins to
 * MarginItemDecoration. The constructor requires a TextView with id date_text, throws
 * IllegalStateException if it is missing, and tints it with the app theme color. setDate also
 * requires a ConstraintLayout with id container and paints it with the stream background color,
 * throwing if that view is absent. onAugmentMargins always sets the left margin, and adds a top
 * margin only when the shown text equals the uppercased "today" string, so only that divider gets
 * extra space above it.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import android.graphics.Rect
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.pushsettings.text.TextData
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.application.MobileLocalNews
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import org.threeten.bp.ZonedDateTime
import kotlin.math.roundToInt

class DateTopperViewHolder(itemView: android.view.View)
    : PresentableViewHolder<DateTopperPresenter.View, DateTopperPresenter>(itemView), DateTopperPresenter.View, MarginItemDecoration.Augmentor {

    class Factory : ViewHolderFactory<DateTopperViewHolder> {
        override fun createViewHolder(parent: ViewGroup): DateTopperViewHolder {
            return DateTopperViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_date_topper, parent, false))
        }

        override fun getViewHolderType(): Class<DateTopperViewHolder> {
            return DateTopperViewHolder::class.java
        }
    }

    private val textView: TextView

    init {
        val dateTextView = itemView.findViewById<View>(R.id.date_text) as? TextView
        textView = dateTextView?.also {
            it.setTextColor(MobileLocalNews.getAppThemeTinter().color)
        } ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.date_text)} and type ${TextView::class.java.simpleName}")
    }

    override fun setDate(zonedDateTime: ZonedDateTime) {
        textView.text = DateUtils.formatNotificationDateTopper(context.resources, zonedDateTime).toUpperCase()
        (itemView.findViewById<View>(R.id.container) as? ConstraintLayout)?.run {
            setBackgroundColor(ContextCompat.getColor(context, R.color.stream_background_color))
        } ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.container)} and type ${ConstraintLayout::class.java.simpleName}")
    }

    override fun setText(data: TextData) {
        textView.run {
            gravity = Gravity.CENTER_HORIZONTAL
            // Typeface.create with NORMAL keeps the current font family but drops any bold or
            // italic style from the layout.
            typeface = Typeface.create(typeface, Typeface.NORMAL)
            text = data.text
            // When textColor is null, the theme tint set in init stays in place.
            data.textColor?.also { color ->
                setTextColor(color)
            }
        }
    }

    override fun onAugmentMargins(outRect: Rect) {
        outRect.left = context.resources.getDimension(R.dimen.date_topper_left).roundToInt()

        // Both sides are uppercased with the default locale, matching the form that setDate
        // writes, so the comparison can match the "today" label.
        if(textView.text == context.resources.getString(R.string.date_format_today).toUpperCase()) {
            outRect.top = context.resources.getDimension(R.dimen.date_topper_top).roundToInt()
        }
    }

}
