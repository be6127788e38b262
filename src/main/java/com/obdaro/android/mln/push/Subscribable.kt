/*
 * Gives implementing classes default methods to check, subscribe to and unsubscribe from push
 * alerts for news topics and weather channels, using the push manager reached through
 * MobileLocalNews's push module. On Android O and later, checks first ask the system
 * NotificationManager whether the matching notification channel (alert or weather) is enabled;
 * below O they use the push manager's isPushEnabled flag instead. When a subscribe attempt is
 * blocked, a dialog is shown: onPushOff offers to set the app flag and retry the same subscribe
 * call, while onSystemPushOff stores the subscription and opens system notification settings.
 * Subscription changes are logged as session events through recordSubscription.
 */
package com.obdaro.android.mln.push

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.channels.topics.TopicChannel
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.ChannelType
import com.ixrotor.android.mln.kotlin.extensions.isChannelEnabled

import rx.Observable

import timber.log.Timber

interface Subscribable {

    companion object {

        /**
         * Builds an intent for the app notification settings screen, passing this app's package
         * name so the system opens the settings for this app; the same context supplies the
         * package name and starts the activity.
         */
        fun shuntToSettings(context: Context) {
            val intent = Intent().apply {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
            context.startActivity(intent)
        }
    }

    /**
     * An id the topic manager does not track yields null without calling getSubscription, so
     * callers such as onPushOff can fall back to a generic name.
     */
    fun getTopicChannel(topicId: String): ChannelManager.UserSubscription<TopicChannel>? =
            if (isTrackingTopic(topicId)) {
                MobileLocalNews.getPushModule().getPushManager().topicManager.getSubscription(topicId)
            } else null

    /**
     * Same guard as getTopicChannel, but against the weather manager: an untracked channel id
     * gives null.
     */
    fun getWeatherChannel(channelId: String): ChannelManager.UserSubscription<WeatherContentChannel>? =
            if (isTrackingWeatherChannel(channelId)) {
                MobileLocalNews.getPushModule().getPushManager().weatherManager.getSubscription(channelId)
            } else null


    fun isTrackingTopic(topicId: String): Boolean =
            MobileLocalNews.getPushModule().getPushManager().topicManager.isTrackingChannel(topicId)

    /**
     * Sets the app-level push flag; both dialog handlers call this when the user taps the positive
     * button.
     */
    fun enablePush() {
        MobileLocalNews.getPushModule().getPushManager().isPushEnabled = true
    }

    /**
     * Returns the push manager's status stream as is, so subscribers see the same update results
     * the manager emits.
     */
    fun getPushStreamObservable(): Observable<PushManager.UpdateResult> =
            MobileLocalNews.getPushModule().getPushManager().pushStatusStream

    /**
     * Weather alerts turned off in the weather module always give false, whatever the system says.
     * On O and later a system service that is not a NotificationManager also gives false, through
     * the safe cast and elvis. Example: alerts on, API 26, weather channel disabled in settings
     * gives false; alerts on, API 24, push flag true gives true.
     */
    fun isWeatherPushEnabled(context: Context) =
            if (MobileLocalNews.getWeatherModule().isWeatherAlertsEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
                            ?.let { nm ->
                                val wxChannel = context.getString(R.string.wx_notification_channel_id)
                                nm.isChannelEnabled(wxChannel)
                            } ?: false
                } else {
                    MobileLocalNews.getPushModule().getPushManager().isPushEnabled
                }
            } else {
                false
            }

    /**
     * NEWS and OTHER share the alert channel id and WEATHER uses the weather channel id. Below O
     * the type is ignored and only the app push flag decides.
     */
    fun isPushChannelEnabled(context: Context, type: PushType): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId: String = when (type) {
                    PushType.NEWS, PushType.OTHER -> context.getString(R.string.alert_notification_channel_id)
                    PushType.WEATHER -> context.getString(R.string.wx_notification_channel_id)
                }
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                        .isChannelEnabled(channelId)
            } else {
                MobileLocalNews.getPushModule().getPushManager().isPushEnabled
            }

    //region Topic
    fun isSubscribedToTopic(context: Context, topicId: String): Boolean {
        val pushManager = MobileLocalNews.getPushModule().getPushManager()
        val topicManager = pushManager.topicManager
        // On O and later a disabled alert channel returns false before the topic manager is asked,
        // so a stored subscription reads as unsubscribed while the channel is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val sysNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val newsChannelId = context.getString(R.string.alert_notification_channel_id)
            if (!sysNotificationManager.isChannelEnabled(newsChannelId)) {
                Timber.d("Returning isSubscribed:false: because system push is off")
                return false
            }
        }
        // The app flag is checked only below O, because on O and later the channel check above
        // stands in for it. A topic the manager does not track is logged as an error and reported
        // as not subscribed.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !pushManager.isPushEnabled) {
            Timber.d("Returning isSubscribed:false: because master push is off.")
            false
        } else if (topicManager.isTrackingChannel(topicId)) {
            topicManager.isSubscribed(topicId)
        } else {
            Timber.e("Returning isSubscribed:false: because topic:$topicId: is not known to manager")
            false
        }
    }

    fun subscribeToTopic(context: Context, topicId: String): Boolean {
        val pushManager = MobileLocalNews.getPushModule().getPushManager()
        val topicManager = pushManager.topicManager
        val notificationManager: NotificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelIdAlert = context.getString(R.string.alert_notification_channel_id)
            // Unlike isSubscribedToTopic, this also checks areNotificationsEnabled, so blocking
            // all of the app's notifications brings up the settings dialog too. It returns false
            // at once; the dialog may store the subscription later.
            if (!notificationManager.isChannelEnabled(channelIdAlert) || !notificationManager.areNotificationsEnabled()) {
                Timber.d("System push is off. Not subscribing to topic:$topicId")
                onSystemPushOff(context, topicId, ChannelType.TOPIC)
                return false
            }
        }
        // Below O with the flag off, the dialog's Enable button calls enablePush and then
        // re-enters subscribeToTopic. Because the flag is now true, the retry goes on to the
        // tracking branch.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !pushManager.isPushEnabled) {
            Timber.d("Master push is off. Not subscribing to topic:$topicId")
            onPushOff(context, topicId, ChannelType.TOPIC)
            false
        } else if (topicManager.isTrackingChannel(topicId)) {
            Timber.i("Subscribing to topic: $topicId")
            // The metric is recorded only on a change from unsubscribed to subscribed, while
            // setSubscribed runs every time. Subscribing twice therefore returns true both times
            // but records a single event.
            if (!topicManager.isSubscribed(topicId)) {
                Timber.i("Sending subscribe metric for topic: $topicId")
                recordSubscription(context, topicId, true)
            }
            topicManager.setSubscribed(topicId, true)
            true
        } else {
            Timber.e("Unable to subscribe to topic:$topicId: not known to manager")
            false
        }
    }

    /**
     * No system or app-flag check is made, so opting out works even while push is off. A tracked
     * topic that is already unsubscribed returns true with no toast and no metric.
     */
    fun unsubscribeFromTopic(context: Context, topicId: String): Boolean {
        val topicManager = MobileLocalNews.getPushModule().getPushManager().topicManager
        return if (topicManager.isTrackingChannel(topicId)) {
            if (!topicManager.isSubscribed(topicId)) {
                Timber.i("Already unsubcribed from topic:$topicId")
            } else {
                Timber.i("Unsubscribing from topic:$topicId")
                topicManager.setSubscribed(topicId, false)
                // The name comes from the subscription's channel after the state change. The toast
                // and the metric follow only a real change from subscribed to unsubscribed.
                val channelName = (topicManager.getSubscription(topicId))?.channel?.name
                Toast.makeText(context, "You have opted out of $channelName alerts.", Toast.LENGTH_SHORT).show()
                recordSubscription(context, topicId, false)
            }
            true
        } else {
            Timber.e("Unable to Unsubscribe from topic:$topicId: not known to manager")
            false
        }
    }
    //endregion

    //region weather
    fun isTrackingWeatherChannel(channelId: String): Boolean =
            MobileLocalNews.getPushModule().getPushManager().weatherManager.isTrackingChannel(channelId)

    /**
     * Same order as isSubscribedToTopic: system weather channel on O and later, then the app flag
     * below O, then the weather manager's tracking and subscription state.
     */
    fun isSubscribedToWeatherChannel(context: Context, channelId: String): Boolean {
        val pushManager = MobileLocalNews.getPushModule().getPushManager()
        val weatherManager = pushManager.weatherManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val sysNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val wxChannelId = context.getString(R.string.wx_notification_channel_id)
            if (!sysNotificationManager.isChannelEnabled(wxChannelId)) {
                Timber.d("Returning isSubscribed:false: because system push is off")
                return false
            }
        }
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !pushManager.isPushEnabled) {
            Timber.d("Returning isSubscribed:false: because master push is off.")
            false
        } else if (weatherManager.isTrackingChannel(channelId)) {
            weatherManager.isSubscribed(channelId)
        } else {
            Timber.e("Returning isSubscribed:false: because wxChannel:$channelId: is not known to manager")
            false
        }
    }

    fun subscribeToWeatherChannel(context: Context, channelId: String): Boolean {
        val pushManager = MobileLocalNews.getPushModule().getPushManager()
        val weatherManager = pushManager.weatherManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val sysNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val wxChannelId = context.getString(R.string.wx_notification_channel_id)
            // Only the weather channel is checked here; areNotificationsEnabled is not consulted,
            // unlike subscribeToTopic.
            if (!sysNotificationManager.isChannelEnabled(wxChannelId)) {
                Timber.d("System push is off. Not subscribing to topic:$channelId")
                onSystemPushOff(context, channelId, ChannelType.WEATHER)
                return false
            }
        }
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !pushManager.isPushEnabled) {
            Timber.d("Master push is off. Not subscribing to wxChannel:$channelId")
            onPushOff(context, channelId, ChannelType.WEATHER)
            false
        } else if (weatherManager.isTrackingChannel(channelId)) {
            Timber.i("Subscribing to wxChannel:$channelId")
            // As with topics, the subscribe metric is recorded only when the channel was not
            // already subscribed, and setSubscribed is always called.
            if (!weatherManager.isSubscribed(channelId)) {
                Timber.i("Sending subscribe metric for topic: $channelId")
                recordSubscription(context, channelId, true)
            }
            weatherManager.setSubscribed(channelId, true)
            true
        } else {
            Timber.e("Unable to subscribe to wxChannel:$channelId: not known to manager")
            false
        }
    }

    fun unsubscribeFromWeatherChannel(context: Context, channelId: String): Boolean {
        val weatherManager = MobileLocalNews.getPushModule().getPushManager().weatherManager
        // Returns true for any tracked channel, whether or not it was subscribed; only an
        // untracked id returns false.
        return if (weatherManager.isTrackingChannel(channelId)) {
            if (!weatherManager.isSubscribed(channelId)) {
                Timber.i("Already unsubscribed from wxChannel:$channelId.")
            } else {
                Timber.i("Unsubscribing from wxChannel:$channelId")
                weatherManager.setSubscribed(channelId, false)
                // Here the metric is recorded before the channel name is read for the toast; the
                // topic version does these two steps in the opposite order.
                recordSubscription(context, channelId, false)
                val channelName = weatherManager.getSubscription(channelId)?.channel?.name
                Toast.makeText(context, "You have opted out of $channelName alerts.", Toast.LENGTH_SHORT).show()
            }
            true
        } else {
            Timber.e("Unable to unsubscribe to wxChannel:$channelId: not known to manager")
            false
        }
    }
    //endregion

    private fun recordSubscription(
            context: Context,
            topicId: String,
            isSubscribed: Boolean
    ) {
        // Uses the session that already exists for this context and records a push-subscription
        // event built from the id and the new state. Weather channel ids pass through the same
        // topicId parameter.
        val session = MLNSession.getExistingInstance(context)
        session.recordEvent(session.eventFactory.createPushSubscriptionEvent(topicId, isSubscribed))
    }

    /**
     * Looks up the system's channel object for the given id through NotificationManager.
     */
    private fun getNotificationChannel(context: Context, channelId: String): NotificationChannel {
        return (context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .getNotificationChannel(channelId)
    }

    /**
     * One listener serves both buttons and switches on the button id: positive sets the app flag
     * and retries the subscribe method for the given channel type, while any other button
     * dismisses the dialog.
     */
    private fun onPushOff(context: Context, channelId: String, channelType: ChannelType) {
        val listener = object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, i: Int) {
                when (i) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        enablePush()
                        if (channelType == ChannelType.WEATHER)
                            subscribeToWeatherChannel(context, channelId)
                        else
                            subscribeToTopic(context, channelId)
                    }
                    else -> di!!.dismiss()
                }
            }
        }
        // An id that is not tracked makes the getter return null, so the message falls back to
        // generic text, for example "Get notifications for that topic."
        val channelName = when (channelType) {
            ChannelType.WEATHER ->
                (getWeatherChannel(channelId)?.channel?.name ?: "that weather station")
            else ->
                (getTopicChannel(channelId)?.channel?.name ?: "that topic")
        }
        // Both buttons share the listener above, so which one was pressed is told only by the
        // button id passed to onClick.
        AlertDialog.Builder(context).create().apply {
            setTitle("Enable notifications?")
            setMessage("Get notifications for $channelName." )
            setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", listener)
            setButton(DialogInterface.BUTTON_POSITIVE, "Enable", listener)
        }.show()
    }

    private fun onSystemPushOff(context: Context, channelId: String, channelType: ChannelType) {
        // The message names the system notification channel rather than the topic, because that
        // channel is what the user has to turn on in Settings.
        val channelName = if (channelType == ChannelType.WEATHER)
            context.getString(R.string.wx_notification_channel_name)
        else
            context.getString(R.string.alert_notification_channel_name)
        val listener = object : DialogInterface.OnClickListener{
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                when (i) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // The positive button sets the app flag and stores the subscription
                        // directly, without a tracking check or a metric, then opens settings. On
                        // O and later, isSubscribedToTopic or isSubscribedToWeatherChannel still
                        // return false until the user enables the channel there.
                        enablePush()
                        val pushManager = MobileLocalNews.getPushModule().getPushManager()
                        if (channelType == ChannelType.WEATHER) {
                            pushManager.weatherManager.setSubscribed(channelId, true)
                        } else {
                            pushManager.topicManager.setSubscribed(channelId, true)
                        }
                        shuntToSettings(context)
                    }
                    else -> dialogInterface!!.dismiss()
                }
            }
        }

        // Built like the onPushOff dialog, but the positive button leads to system settings
        // instead of retrying the subscribe call.
        AlertDialog.Builder(context).create().apply {
            setTitle("Enable in Settings")
            setMessage("You have disabled alerts for the app.  To enable, you will need to " +
                    "go to Settings and enable $channelName." )
            setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", listener)
            setButton(DialogInterface.BUTTON_POSITIVE, "Go to Settings", listener)
        }.show()

    }

}
