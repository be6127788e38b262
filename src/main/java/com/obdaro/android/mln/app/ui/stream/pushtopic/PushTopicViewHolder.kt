/*
 * Binds one push topic to a row that is either a card with a follow button or a bar with a follow
 * switch, chosen by isCard. setData resets the row, derives enabled, following, main-topic and
 * weather state from the data type, then configureView styles the image, name, button and switch
 * from those shared fields. Button taps and switch changes go through subscribe, which asks the
 * presenter to subscribe or unsubscribe only when the requested state differs from
 * isFollowingChannel. Card rows also watch the push manager's status stream while bound, and
 * detach cancels that subscription.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.mlndata.channels.PushManager
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

class PushTopicViewHolder(itemView: View, private val isCard: Boolean) : PresentableViewHolder<PushTopicPresenter.View, PushTopicPresenter>(itemView), PushTopicPresenter.View {
    /**
     * After a successful load, swaps the loaded bitmap for a rounded drawable so the topic image
     * is drawn with round corners.
     */
    private val picassoCallBack = object : Callback {
        override fun onSuccess() {
            val bitmap = (imageView.drawable as BitmapDrawable).bitmap
            val drawable: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)
            // The radius is half the larger side, computed in float because the divisor is a
            // Float; a 121x80 bitmap gives 60.5, so a square image becomes a circle.
            drawable.cornerRadius = Integer.max(bitmap.width, bitmap.height) / 2.toFloat()
            imageView.setImageDrawable(drawable)
        }

        override fun onError(e: Exception?) {
            Timber.e("failed to put image into view")
        }

    }
    /**
     * Each lookup throws when the view is missing or has another type, so the inflated layout must
     * contain these ids with these widget types.
     */
    private val imageView = itemView.findViewById<View>(R.id.image_placeholder) as? ImageView
            ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.image_placeholder)} and type ${ImageView::class.java.simpleName}")
    private val channelNameView = itemView.findViewById<View>(R.id.channel_name) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.channel_name)} and type ${TextView::class.java.simpleName}")
    /**
     * Kept so resetView can undo the re-anchoring that the weather branch of setData applies when
     * a bar holder is rebound.
     */
    private val initialNameParams = channelNameView.layoutParams

    /**
     * These views are only present on each type of item conditionally.
     */
    private val followButton: Button? = if (isCard) {
        (itemView.findViewById<View>(R.id.follow_button) as? Button
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.follow_button)} and type ${Button::class.java.simpleName}"))
                .also {
                    it.setOnClickListener {
                        // Taps do nothing on disabled rows, on weather rows whose weather flag is
                        // false, and on main topics (resId set), whose button only shows the
                        // default text.
                        if (viewEnabled && weatherEnabled != false && resId == null) {
                            toggleFollowing()
                        }
                    }
                }
    } else {
        null
    }

    private val followSwitch: SwitchCompat? = if (!isCard) {
        (itemView.findViewById<View>(R.id.follow_switch) as? SwitchCompat
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.follow_switch)} and type ${SwitchCompat::class.java.simpleName}"))
                .also {
                    // configureSwitch sets isChecked in code, which also reaches this listener;
                    // those values either equal isFollowingChannel, so subscribe returns early, or
                    // are set while viewEnabled is false.
                    it.setOnCheckedChangeListener { changed, checked ->
                        if (viewEnabled && weatherEnabled != false) {
                            subscribe(checked)
                        }
                    }
                }
    } else {
        null
    }

    private val switchTextView: TextView? = if (isCard) {
        null
    } else {
        (itemView.findViewById<View>(R.id.switch_text) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.switch_text)} and type ${TextView::class.java.simpleName}"))
                .also {
                    // Hidden until configureSwitch replaces the switch with a message.
                    it.visibility = View.GONE
                }
    }

    /**
     * Allow the text and button to function as the enabled version.
     */
    private var viewEnabled: Boolean = true

    /**
     * Non-null marks a main topic with a bundled icon; loadImage prefers it over imageUrl.
     */
    private var resId: Int? = null
    private var imageUrl: String? = null
    /**
     * Null for every type except weather; checks use != false and != true, so null counts as
     * allowed for taps but not as enabled weather.
     */
    private var weatherEnabled: Boolean? = null

    /**
     * Only card holders set this; it is cancelled before each rebind and on detach.
     */
    private var subscription: Subscription? = null

    /**
     * Cached following state used to skip redundant subscribe or unsubscribe requests.
     */
    private var isFollowingChannel = false

    var isFirst: Boolean = false
        private set

    var isMainTopic = false
        private set

    override fun setIsMainTopic(isMainTopic: Boolean) {
        this.isMainTopic = isMainTopic
    }

    override fun setIsFirst(isFirst: Boolean) {
        this.isFirst = isFirst
    }

    private fun toggleFollowing() {
        subscribe(!isFollowingChannel)
    }

    /**
     * Does not change isFollowingChannel itself; the state changes only through setFollowing,
     * setData or the card's status-stream refresh.
     */
    private fun subscribe(shouldFollow: Boolean) {
        if (shouldFollow == isFollowingChannel) {
            return
        } else if (shouldFollow) {
            presenter?.subscribe(context)
        } else {
            presenter?.unsubscribe(context)
        }
    }

    /**
     * Bar holders only: restores the visible image and the original name constraints that a
     * previous weather bind may have changed.
     */
    private fun resetView() {
        if (isCard) {
            return
        }
        imageView.visibility = View.VISIBLE
        channelNameView.layoutParams = initialNameParams
    }

    /**
     * withImage is false when only the follow state changed, so the image is not reloaded.
     */
    private fun configureView(withImage: Boolean) {
        if (withImage) {
            configureImage()
        }
        configureText()
        configureButton()
        configureSwitch()
    }

    /**
     * Disabled rows get a grey tinted circle instead of a loaded image.
     */
    private fun configureImage() {
        if (viewEnabled) {
            loadImage(imageUrl, resId)
        } else {
            val tintedDrawable = AppThemeTinter.getDrawable(context, R.drawable.circle_background, Color.parseColor("#FFEBECED"))
            imageView.setImageDrawable(tintedDrawable)
        }
    }

    private fun configureText() {
        channelNameView.setTextColor(if (viewEnabled) Color.parseColor("#ff333333") else Color.rgb(201, 201, 201))
    }

    /**
     * Precedence: main topic shows the default text, then weather rows without enabled weather
     * show "not supported", otherwise the switch shows the follow state and is enabled only when
     * the row is enabled.
     */
    private fun configureSwitch() {
        followSwitch?.apply {
            if (resId != null) {
                visibility = View.GONE
                switchTextView?.apply {
                    visibility = View.VISIBLE
                    setText(R.string.default_text)
                    setTextColor(Color.parseColor("#ffC6C5C5"))
                }
            } else if (!viewEnabled) {
                // Only the weather branch of setData makes the image INVISIBLE, so this condition
                // picks out weather rows whose weather flag is not true.
                if (imageView.visibility == View.INVISIBLE && weatherEnabled != true) {
                    visibility = View.GONE
                    switchTextView?.apply {
                        visibility = View.VISIBLE
                        setText(R.string.not_supported)
                        setTextColor(Color.parseColor("#ffC6C5C5"))
                    }
                } else {
                    visibility = View.VISIBLE
                    isChecked = false
                    isEnabled = false
                    switchTextView?.apply {
                        visibility = View.GONE
                    }
                }
            } else {
                // viewEnabled
                if (imageView.visibility == View.INVISIBLE && weatherEnabled != true) {
                    visibility = View.GONE
                    switchTextView?.apply {
                        visibility = View.VISIBLE
                        setText(R.string.not_supported)
                        setTextColor(Color.parseColor("#ffC6C5C5"))
                    }
                } else if (isFollowingChannel) {
                    visibility = View.VISIBLE
                    isChecked = true
                    isEnabled = true
                    switchTextView?.apply {
                        visibility = View.GONE
                    }
                } else {
                    // !isFollowingChannel
                    visibility = View.VISIBLE
                    isChecked = false
                    isEnabled = true
                    switchTextView?.apply {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Mirrors configureSwitch's precedence: grey text for main or unsupported topics, a greyed
     * Follow when disabled, white Unfollow when following, and a theme-coloured Follow otherwise.
     */
    private fun configureButton() {
        followButton?.apply {
            if (resId != null) {
                setBackgroundColor(Color.TRANSPARENT)
                setText(R.string.default_text)
                setTextColor(Color.parseColor("#ffC6C5C5"))
                // Taps on the main topic are ignored by the click listener.
            } else if (!viewEnabled) {
                if (imageView.visibility == View.INVISIBLE && weatherEnabled != true) {
                    setBackgroundColor(Color.TRANSPARENT)
                    setText(R.string.not_supported)
                    setTextColor(Color.parseColor("#ffC6C5C5"))
                } else {
                    setBackgroundColor(Color.parseColor("#33999999"))
                    setText(R.string.follow)
                    setTextColor(Color.parseColor("#ffB2B2B2"))
                }
            } else
            // viewEnabled
                if (imageView.visibility == View.INVISIBLE && weatherEnabled != true) {
                    setBackgroundColor(Color.TRANSPARENT)
                    setText(R.string.not_supported)
                    setTextColor(Color.parseColor("#ffC6C5C5"))
                } else if (isFollowingChannel) {
                    setBackgroundColor(Color.WHITE)
                    setText(R.string.unfollow)
                    setTextColor(Color.BLACK)
                } else {
                    // !isFollowingChannel
                    setBackgroundColor(MobileLocalNews.getAppThemeTinter().color)
                    setText(R.string.follow)
                    setTextColor(Color.WHITE)
                }
        }
    }

    /**
     * Stores its arguments back into resId and imageUrl, so configureImage reloads the same
     * source; a bundled resource wins over the URL, and the themed default image shows until the
     * load finishes.
     */
    private fun loadImage(url: String?, resource: Int? = null) {
        resId = resource
        imageUrl = url
        val drawable: Drawable = AppThemeTinter.getDrawable(context, R.drawable.default_topic_image, MobileLocalNews.getAppThemeTinter().color)
        Picasso.get().let {
            if (resource != null) {
                it.load(resource)
            } else {
                it.load(url)
            }
        }
                .placeholder(drawable)
                .fit()
                .centerCrop()
                .into(imageView, picassoCallBack)
    }

    /**
     * Updates the follow state and restyles the controls without reloading the image.
     */
    override fun setFollowing(shouldFollow: Boolean) {
        this.isFollowingChannel = shouldFollow
        configureView(false)
    }

    @SuppressLint("CheckResult")
    override fun setData(data: PushTopicData, shouldEnableView: Boolean, isMainTopic: Boolean?, isFirstInList: Boolean?) {
        // Order matters: undo the previous bind, reset every state field, then let the type branch
        // override them, and style last so configureView sees the final state.
        resetView()
        viewEnabled = shouldEnableView
        // Falls back to not following when no presenter is attached.
        isFollowingChannel = presenter?.isFollowing(context) ?: false
        this.isMainTopic = isMainTopic ?: false
        this.isFirst = isFirstInList ?: false
        resId = null
        imageUrl = data.imageUrl
        weatherEnabled = null

        // Cancels the previous bind's stream before a new one may be created, so a recycled card
        // never reacts for its old topic.
        subscription?.unsubscribe()
        subscription = null
        channelNameView.text = data.channelName ?: "Name Unavailable"
        when (data.type) {
            PushType.WEATHER -> {
                weatherEnabled = data.weatherEnabled
                imageView.visibility = View.INVISIBLE
                // Copies the current constraints and anchors the name's start to the image's
                // start, so the name takes the slot of the now invisible image.
                channelNameView.layoutParams = ConstraintLayout.LayoutParams(channelNameView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    startToStart = imageView.id
                }
            }
            PushType.NEWS -> {
                // A main news topic is forced to main and given the bundled icon, which blocks
                // button taps and replaces both controls with the default text.
                if (PushManager.isMainTopic(data.channelId)) {
                    this.isMainTopic = true
                    resId = R.drawable.icon
                }
            }
            PushType.OTHER -> {
                // OTHER topics are disabled whatever shouldEnableView says.
                viewEnabled = false
            }
            else -> {
            }
        }

        if (isCard) {
            // Cards re-read the follow state on the main thread whenever the push manager reports
            // REQUESTING; exceptions from restyling are logged and not rethrown.
            subscription = MobileLocalNews.getPushModule().pushManager.pushStatusStream
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (it.state == PushManager.UpdateResult.State.REQUESTING) {
                            isFollowingChannel = presenter?.isFollowing(context) ?: false
                            try {
                                configureView(false)
                            } catch (e: Exception) {
                                Timber.e("Caught an exception in a pushCard subscription:${e.message}")
                            }
                        }
                    }
        }
        configureView(true)
    }

    /**
     * Restyles everything, image included, because disabled rows show a grey circle instead of the
     * topic image.
     */
    override fun setEnabled(shouldEnableView: Boolean) {
        viewEnabled = shouldEnableView
        configureView(true)
    }

    override fun detach() {
        subscription?.unsubscribe()
        subscription = null
    }

    /**
     * Chooses the card or bar layout; the same isCard goes to the holder, which looks up views
     * that exist only in the matching layout and throws otherwise.
     */
    class Factory(private val isCard: Boolean) : ViewHolderFactory<PushTopicViewHolder> {
        override fun getViewHolderType(): Class<PushTopicViewHolder> {
            return PushTopicViewHolder::class.java
        }

        override fun createViewHolder(parent: ViewGroup): PushTopicViewHolder {
            val layout: Int = if (isCard) R.layout.view_push_topic_card else R.layout.view_push_topic_bar
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return PushTopicViewHolder(view, isCard)
        }
    }
}
