/*
 * Binds a stream item that teases a push-notification channel (a topic or a weather channel): a
 * title, an image, an upper-cased channel name, a publish time and a bell that subscribes or
 * unsubscribes the device. setData resolves the channel from the article's push info, decides
 * whether the bell is shown, and, while it is shown, keeps a push-stream subscription that redraws
 * the bell. Tapping the bell runs toggleFollowing, then setFollowing, then configureBell, and
 * tapping the row asks the presenter to navigate. detach, or the next setData, must cancel that
 * subscription.
 */
package com.obdaro.android.mln.app.ui.stream.content.article

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ChannelType
import com.obdaro.mlndata.content.impl.ClickAction
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Picasso

import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Tease for Topics and Weather Channels.
 */
class NotificationTeaseViewHolder(itemView: View, private val hasChannels: Boolean) : PresentableViewHolder<NotificationTeasePresenter.View, NotificationTeasePresenter>(itemView), NotificationTeasePresenter.View, StreamTintHook.Tintable, DividerDecoration.Dividable, Subscribable {

    /**
     * Found once in init; init throws IllegalStateException if the layout lacks any of these ids
     * or has the wrong view type.
     */
    private val body: ConstraintLayout
    private val titleView: TextView
    private val imageView: ImageView
    private val topicNameView: TextView
    private val timeView: TextView
    private val bellView: ImageView

    /**
     * Push-stream updates for the current binding; cancelled at the start of every setData and in
     * detach.
     */
    private var subscription: Subscription? = null
    /**
     * Channel of the bound item; the bell can act only while both this and channelId are non-null.
     */
    private var channelType: ChannelType? = null
    private var channelId: String? = null
    private var style: Article.Style = Article.Style.NORMAL
    /**
     * Local view of the subscription state; it is kept across bindings until setFollowing or the
     * stream callback changes it.
     */
    private var isFollowing: Boolean = false
    /**
     * The "on" bell gets the app theme tint filter once at construction, while offBell stays
     * untinted.
     */
    private val onBell: Drawable?
    private val offBell: Drawable?

    var tabColor: Int? = null
        /**
         * Set only by setStyle: null for NORMAL items, and the style colour for IMPORTANT or
         * WARNING items.
         */
        private set

    init {
        body = itemView.findViewById<View>(R.id.cell) as? ConstraintLayout
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.cell)} and type ${ConstraintLayout::class.java.simpleName}")
        titleView = itemView.findViewById<View>(R.id.title) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.title)} and type ${TextView::class.java.simpleName}")
        imageView = itemView.findViewById<View>(R.id.image) as? ImageView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.image)} and type ${ImageView::class.java.simpleName}")
        topicNameView = itemView.findViewById<View>(R.id.push_audience_name) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.push_audience_name)} and type ${TextView::class.java.simpleName}")
        timeView = itemView.findViewById<View>(R.id.pub_time) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.pub_time)} and type ${TextView::class.java.simpleName}")
        bellView = itemView.findViewById<View>(R.id.bell) as? ImageView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.bell)} and type ${ImageView::class.java.simpleName}")
        onBell = ContextCompat.getDrawable(context, R.drawable.notification_bell_on)?.also { it.setColorFilter(MobileLocalNews.getAppThemeTinter().tintFilter()) }
        offBell = ContextCompat.getDrawable(context, R.drawable.notification_bell_off)
        // presenter may be null when nothing is attached, and then a row tap does nothing.
        itemView.setOnClickListener { presenter?.navigate() }
        bellView.setOnClickListener {
            //todo disable quickly toggling?
            toggleFollowing()
        }
    }

    /**
     * Bell taps route through setFollowing, so they are ignored when the channel is unknown.
     */
    private fun toggleFollowing() {
        setFollowing(!isFollowing)
    }

    /**
     * After the subscribe or unsubscribe call, isFollowing is re-read from the query rather than
     * set to shouldFollow. If a topic subscribe leaves isSubscribedToTopic false, isFollowing
     * stays false and the off bell is shown. configureBell runs even when nothing changed, so
     * calling this with the current state just redraws the bell.
     */
    private fun setFollowing(shouldFollow: Boolean) {
        if (shouldFollow != isFollowing && channelId != null && channelType != null) {
            isFollowing = if (channelType == ChannelType.WEATHER) {
                if (shouldFollow) {
                    subscribeToWeatherChannel(context, channelId!!)
                } else {
                    unsubscribeFromWeatherChannel(context, channelId!!)
                }
                isSubscribedToWeatherChannel(context, channelId!!)
            } else {
                if (shouldFollow) {
                    subscribeToTopic(context, channelId!!)
                } else {
                    unsubscribeFromTopic(context, channelId!!)
                }
                isSubscribedToTopic(context, channelId!!)
            }
        }
        configureBell()
    }

    private fun hideBell() {
        bellView.visibility = View.GONE
    }

    private fun showBell() {
        bellView.visibility = View.VISIBLE
    }

    /**
     * Swaps both the icon and the accessibility description so screen readers match the shown
     * state.
     */
    private fun configureBell() {
        if (isFollowing) {
            bellView.setImageDrawable(onBell)
            bellView.contentDescription = bellView.context.getString(R.string.cd_push_alerts_enabled)
        } else {
            bellView.setImageDrawable(offBell)
            bellView.contentDescription = bellView.context.getString(R.string.cd_push_alerts_disabled)
        }
    }

    /**
     * The chosen colour goes only to topicNameView. tabColor records it for non-normal styles and
     * is cleared for NORMAL.
     */
    private fun setStyle(style: Article.Style) {
        val titleColor = when (style) {
            Article.Style.NORMAL -> MobileLocalNews.getAppThemeTinter().color.also {
                tabColor = null
            }
            Article.Style.IMPORTANT -> ContextCompat.getColor(context, R.color.article_stream_title_color_important).also {
                tabColor = it
            }
            Article.Style.WARNING -> ContextCompat.getColor(context, R.color.article_stream_title_color_warning).also {
                tabColor = it
            }
        }
        topicNameView.setTextColor(titleColor)
    }

    /**
     * The previous stream subscription is cancelled first so an earlier binding can no longer
     * change this row's bell.
     */
    override fun setData(data: ArticleStreamData, isWeatherEnabled: Boolean) {
        subscription?.unsubscribe()

        channelId = data.contentData.pushInfo?.channelId

        channelType = data.contentData.pushInfo?.channelType
        // Name lookup order: for the "main-topic" channel it is the item's audienceName, then the
        // MAIN_TOPIC_AUDIENCE_NAME setting, then the "name" setting; for weather or topic channels
        // it is the looked-up channel's name.
        val defaultSourceName = if (channelId == "main-topic") {
            val settingRetriever = MobileLocalNews.getSettingRetriever()
            data.contentData.audienceName ?: settingRetriever.getSetting("MAIN_TOPIC_AUDIENCE_NAME") ?: settingRetriever.getSetting("name")
        } else if (channelType == ChannelType.WEATHER) {
            val weatherData = getWeatherChannel(channelId!!)
            weatherData?.channel?.name
        } else if (channelType == ChannelType.TOPIC) {
            val channelData = getTopicChannel(channelId!!)
            channelData?.channel?.name
        } else {
            null
        }
        // If nothing above yields a name, the push info's sourceName and then audienceName are
        // tried.
        val sourceName = defaultSourceName ?: data.contentData.pushInfo?.sourceName ?: data.contentData.audienceName

        style = data.style

        // The background is reset on every bind, so no colour from an earlier binding is carried
        // over.
        body.setBackgroundColor(ContextCompat.getColor(context, R.color.stream_card_background))

        setStyle(style)

        titleView.bindOrHide(data.contentData.title) { title ->
            text = title
        }
        imageView.bindOrHide(data.image) { imageData ->
            Picasso.get().load(imageData.url).fit().centerCrop().placeholder(R.drawable.image_placeholder).into(this)
        }

        // The name is shown only alongside a possible bell. INVISIBLE rather than GONE keeps its
        // space in the ConstraintLayout.
        if (hasChannels || channelType == ChannelType.WEATHER) {
            // only bind topic/channel name if we will also show the bell
            if (!sourceName.isNullOrEmpty()) {
                topicNameView.text = sourceName!!.toUpperCase()
                topicNameView.visibility = View.VISIBLE
            } else {
                topicNameView.text = ""
                topicNameView.visibility = View.INVISIBLE
            }
        } else {
            topicNameView.text = ""
            topicNameView.visibility = View.INVISIBLE
        }
        // Both times are cut to the start of the day in the system zone. A post from earlier today
        // gets an elapsed-time text, and one from yesterday gets a time of day.
        timeView.bindOrHide(data.contentData.pubEpoch) { pubTime ->
            val pubTimeText = if (ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS) == ZonedDateTime.ofInstant(Instant.ofEpochMilli(pubTime), ZoneOffset.systemDefault()).truncatedTo(ChronoUnit.DAYS)) {
                // pub time today
                DateUtils.formatElapsedTime(resources, pubTime)
            } else {
                DateUtils.getTimeOfDay(pubTime)
            }
            text = pubTimeText
        }

        // The bell needs push support from both the app and the device, a known channel, and
        // tracking of that channel; otherwise it is hidden.
        val pushModule = MobileLocalNews.getPushModule()
        if (pushModule.doesAppSupportPush() && pushModule.doesDeviceSupportPush()) {
            if (channelId != null && channelType != null) {
                when (channelType) {
                    ChannelType.WEATHER -> {
                        // Weather bells also need isWeatherEnabled from the caller.
                        if (isWeatherEnabled && isTrackingWeatherChannel(channelId!!)) {
                            showBell()
                            // If the stored isFollowing differs from the queried state,
                            // setFollowing issues the matching subscribe or unsubscribe call
                            // before re-reading it; otherwise it only redraws the bell.
                            setFollowing(isSubscribedToWeatherChannel(context, channelId!!))
                        } else {
                            hideBell()
                        }
                    }
                    ChannelType.TOPIC -> {
                        if (isTrackingTopic(channelId!!)) {
                            showBell()
                            setFollowing(isSubscribedToTopic(context, channelId!!))
                        } else {
                            hideBell()
                        }
                    }
                    else -> hideBell()
                }
            } else {
                hideBell()
            }
        } else {
            hideBell()
        }
        // The stream is observed only while the bell is visible, and its callbacks run on the main
        // thread because they touch views.
        if (bellView.visibility == View.VISIBLE) {
            subscription = getPushStreamObservable().observeOn(AndroidSchedulers.mainThread()).subscribe { result: PushManager.UpdateResult ->
                if (result.state == PushManager.UpdateResult.State.REQUESTING) {
                    if (channelType != null && channelId != null) {
                        val subscribed = when (channelType) {
                            ChannelType.TOPIC -> isSubscribedToTopic(context, channelId!!)
                            ChannelType.WEATHER -> isSubscribedToWeatherChannel(context, channelId!!)
                            else -> false
                        }
                        // isFollowing is set first so that the following setFollowing call sees no
                        // change, makes no subscribe request, and only redraws the bell.
                        isFollowing = subscribed
                        setFollowing(subscribed)
                    }
                }
            }
        }
    }

    /**
     * The intent is built from the click action's screen type and content URI, with fallbackUrl
     * passed along, and is started from the item's context.
     */
    override fun navigate(clickAction: ClickAction, fallbackUrl: String?) {
        val intent = MlnUriIntents.forScreen(context, clickAction.screenType, clickAction.contentUri, fallbackUrl)
        context.startActivity(intent)
    }

    /**
     * Each tease gets a divider on its bottom edge with no offset.
     */
    override fun getDirection(): DividerDecoration.Dividable.Direction {
        return DividerDecoration.Dividable.Direction.BOTTOM
    }

    override fun getOffset(): Int {
        return 0
    }

    override fun isDividable(): Boolean {
        return true
    }

    /**
     * Stops bell updates; the null lets a later setData start a new subscription.
     */
    override fun detach() {
        subscription?.unsubscribe()
        subscription = null
    }

    /**
     * Overrides the text colour setStyle gave topicNameView and tints the item's foreground with
     * the same colour.
     */
    override fun setTint(tint: Int) {
        topicNameView.setTextColor(tint)
        val tinter = AppThemeTinter(tint, false)
        tinter.tintForeground(itemView)
    }

    /**
     * Every holder created by this factory gets the same hasChannels flag.
     */
    class Factory(private val hasChannels: Boolean) : ViewHolderFactory<NotificationTeaseViewHolder> {
        override fun getViewHolderType(): Class<NotificationTeaseViewHolder> {
            return NotificationTeaseViewHolder::class.java
        }

        override fun createViewHolder(parent: ViewGroup): NotificationTeaseViewHolder {
            // Passing false inflates with the parent's layout params but leaves attaching to the
            // RecyclerView.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_notification_tease,
                    parent, false)
            return NotificationTeaseViewHolder(view, hasChannels)
        }
    }
}
