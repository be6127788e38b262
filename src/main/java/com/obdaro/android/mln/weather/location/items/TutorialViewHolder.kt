/*
 * Renders one tutorial card in a stream list and turns its button taps into presenter calls. Its
 * factory inflates the layout and builds the holder once; setContent then fills it for each
 * tutorial. The presenter calls back acceptTutorial or dismissTutorial, which pass the data on to
 * the router's acceptor. setTint recolors the accept button and the icon, and it reads the
 * isIconTintable flag that setContent last set, so a tint applied after binding matches the bound
 * tutorial.
 */
package com.obdaro.android.mln.weather.location.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamRouter
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class TutorialViewHolder(itemView: View, private val acceptor: StreamRouter.Acceptor) :
    PresentableViewHolder<TutorialPresenter.View, TutorialPresenter>(itemView),
    TutorialPresenter.View,
    StreamTintHook.Tintable {

    private val titleView: TextView
    private val contentView: TextView
    private val iconView: ImageView
    private val dismissButton: Button
    private val acceptButton: Button
    
    /**
     * Set by setContent. When false (INFORM_ALERTS), setTint skips the extra color filters on the
     * icon and its background.
     */
    private var isIconTintable : kotlin.Boolean = true

    init {
        // The fields are non-null, so each lookup throws IllegalStateException, naming the
        // resource entry, if the layout lacks the id or the view is some other widget type.
        titleView = itemView.findViewById<View>(R.id.title) as? TextView ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.title)} and type ${TextView::class.java.simpleName}")
        contentView = itemView.findViewById<View>(R.id.content) as? TextView ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.content)} and type ${TextView::class.java.simpleName}")
        iconView = itemView.findViewById<View>(R.id.icon_image) as? ImageView ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.icon_image)} and type ${ImageView::class.java.simpleName}")

        // The dismiss button's background is tinted only here, with its own default text color,
        // because setTint never touches this button.
        dismissButton = (itemView.findViewById<View>(R.id.button_dismiss) as? Button)?.also { button ->
            val bg = button.background
            val textColors = button.textColors
            button.background = AppThemeTinter.colorizeDrawable(bg, textColors.defaultColor)
            // presenter is null until one is bound, so taps before binding are ignored.
            button.setOnClickListener { presenter?.dismiss() }
        } ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.button_dismiss)} and type ${Button::class.java.simpleName}")

        acceptButton = (itemView.findViewById<View>(R.id.button_accept) as? Button)?.also { button ->
            button.setOnClickListener { presenter?.accept() }
        } ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.button_accept)} and type ${Button::class.java.simpleName}")
    }

    override fun setContent(data: TutorialStreamData) {
        when (data) {
            TutorialStreamData.INFORM_ALERTS -> {
                titleView.text = context.getString(R.string.tutorial_notification_title)
                contentView.text = context.getString(R.string.tutorial_notification_content)
                iconView.setImageResource(R.drawable.notification_bell_on)
                // Hidden here; the REQUEST_LOCATION branch shows it again when a holder first bound
                // to this tutorial is later reused.
                dismissButton.visibility = View.GONE
                acceptButton.text = context.getString(R.string.tutorial_notification_accept)
                // Cleared so that a later setTint leaves the bell icon without tint filters.
                isIconTintable = false
            }
            TutorialStreamData.REQUEST_LOCATION -> {
                titleView.text = context.getString(R.string.tutorial_location_title)
                contentView.text = context.getString(R.string.tutorial_location_summary)
                iconView.setImageResource(R.drawable.ic_location_24dp)
                dismissButton.visibility = View.VISIBLE
                dismissButton.text = context.getString(R.string.tutorial_location_dismiss)
                // Listeners are set again on each bind, replacing the ones set in init.
                dismissButton.setOnClickListener { presenter?.dismiss() }
                acceptButton.text = context.getString(R.string.tutorial_location_accept)
                acceptButton.setOnClickListener { presenter?.accept() }
                isIconTintable = true
            }
        }
    }

    /**
     * Hands the data to the acceptor given to the factory, which is shared by every holder that
     * factory creates.
     */
    override fun acceptTutorial(data: TutorialStreamData) {
        acceptor.acceptData(data)
    }

    override fun dismissTutorial(data: TutorialStreamData) {
        acceptor.dismissData(data)
    }

    /**
     * Example: with INFORM_ALERTS bound, only the button text, the button background and
     * colorizeImageView apply, and the icon and its background get no tint filter.
     */
    override fun setTint(tint: Int) {
        acceptButton.setTextColor(tint)
        val bg = acceptButton.background
        acceptButton.background = AppThemeTinter.colorizeDrawable(bg, tint)
        AppThemeTinter.colorizeImageView(iconView, tint)
        if (isIconTintable) {
            iconView.setColorFilter(AppThemeTinter.tintFilter(tint))
            // This requires the icon view to have a background drawable whenever the icon is
            // tintable.
            iconView.background.setColorFilter(AppThemeTinter.tintFilter(tint))
        }
    }

    class Factory(private val acceptor: StreamRouter.Acceptor) : ViewHolderFactory<TutorialViewHolder> {
        override fun createViewHolder(parent: ViewGroup): TutorialViewHolder {
            // The view is inflated against parent for its layout params but not attached, so the
            // list can add it itself.
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_tutorial_cell, parent, false)
            return TutorialViewHolder(itemView, acceptor)
        }

        override fun getViewHolderType(): Class<TutorialViewHolder> = TutorialViewHolder::class.java

    }
}
