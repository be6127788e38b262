/*
 * Renders one push-topic row with a name and a switch, driven by an attached presenter through the
 * View interface. setData shows the upper-cased channel name and asks the presenter for the
 * subscription state, which is applied through setSwitchState. User toggles go back to the
 * presenter through setDesiredSubscriptionState. Stream decorations query the holder for a bottom
 * divider, its offset and its top margin. StreamTintHook colours the row, and dark mode forces a
 * white tint on a black frame.
 */
package com.obdaro.android.mln.app.ui.stream.subscription

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import java.util.Locale

class SubscriptionViewHolder(itemView: View, darkMode: Boolean) :
    PresentableViewHolder<SubscriptionPresenter.View, SubscriptionPresenter>(itemView),
    SubscriptionPresenter.View,
    DividerDecoration.Dividable,
    MarginItemDecoration.Augmentor,
    StreamTintHook.Tintable {

    /**
     * Each lookup throws IllegalStateException during construction if the inflated layout lacks
     * the id or holds another view type there.
     */
    private val background: ConstraintLayout = itemView.getViewByIdOrThrow(R.id.frame)
    private val topicNameView: TextView = itemView.getViewByIdOrThrow(R.id.topic_name)
    private val optTextView: TextView = itemView.getViewByIdOrThrow(R.id.opt_text)
    private val subscriptionSwitch: SwitchCompat = itemView.getViewByIdOrThrow(R.id.deally_bop)
    private val divider: View = itemView.getViewByIdOrThrow(R.id.divider)

    private val darkMode: Boolean

    override fun getOffset(): Int {
        // The resource dimension is in pixels, and toInt truncates, so 1.5 becomes 1.
        return context.resources.getDimension(R.dimen.subscription_divider_offset).toInt()
    }

    override fun getDirection(): DividerDecoration.Dividable.Direction = DividerDecoration.Dividable.Direction.BOTTOM

    override fun onAugmentMargins(outRect: Rect) {
        // Zeroes only the top margin, leaving the other sides as the margin decoration set them.
        outRect.top = 0
    }

    override fun setData(data: PushTopicData) {
        // A null channel name leaves the text empty.
        topicNameView.text = data.channelName?.uppercase(Locale.getDefault())
        presenter?.getSubscriptionState(context)
    }

    override fun setSwitchState(enabled: Boolean) {
        // Changing isChecked here also runs the listener set in init, which forwards the new value
        // to the presenter and updates the content description.
        subscriptionSwitch.isChecked = enabled
    }

    override fun setTint(tint: Int) {
        // In dark mode the text and switch ignore the stream tint and use white.
        val actualTint = if (darkMode) Color.WHITE else tint

        topicNameView.setTextColor(actualTint)

        val lightTextColor = 0xFFCCCCCC.toInt()

        // ColorStateList takes the first matching state set, and the empty set matches every
        // state, so the checked entry must come first.
        val thumbColor = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(actualTint, lightTextColor)
        )

        val trackColor = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(actualTint, lightTextColor)
        )

        subscriptionSwitch.thumbTintList = thumbColor
        // Alpha 112 of 255 makes the track about 44 percent opaque in both the checked and
        // unchecked states.
        subscriptionSwitch.trackTintList = trackColor.withAlpha(112)
    }

    override fun isDividable(): Boolean = true

    class Factory(private val darkMode: Boolean) : ViewHolderFactory<SubscriptionViewHolder> {
        override fun createViewHolder(parent: ViewGroup): SubscriptionViewHolder {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            // attachToRoot is false, so the parent supplies only layout parameters and the row is
            // not added to it here.
            val itemView: View = inflater.inflate(R.layout.view_subscription_viewholder, parent, false)

            return SubscriptionViewHolder(itemView, darkMode)
        }

        override fun getViewHolderType(): Class<SubscriptionViewHolder> {
            return SubscriptionViewHolder::class.java
        }
    }

    init {
        this.darkMode = darkMode

        if (darkMode) {
            // Only dark mode replaces the frame background; otherwise the layout's own background
            // stays.
            background.background = ColorDrawable(Color.BLACK)
        }

        // Fires for user toggles and for programmatic isChecked changes alike.
        subscriptionSwitch.setOnCheckedChangeListener { _, isChecked ->
            val contentDescriptionId: Int =
                if (isChecked) R.string.cd_push_alerts_enabled else R.string.cd_push_alerts_disabled

            subscriptionSwitch.contentDescription = context.getString(contentDescriptionId)
            presenter?.setDesiredSubscriptionState(context, isChecked)
        }

        // Hidden once at construction; nothing in this class shows it again.
        divider.setVisibility(View.GONE)
    }
}

// Looks up a child view of the expected type, failing when it is missing or of another type
private inline fun <reified T : View> View.getViewByIdOrThrow(id: Int): T =
    findViewById<View>(id) as? T
        ?: throw IllegalStateException(
            "Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}"
        )
