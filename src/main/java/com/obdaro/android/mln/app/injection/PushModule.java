/*
 * Builds the app's push state and answers which push options the UI may offer. create picks a
 * PushService from the PUSH_TOKEN_SERVICE_DOMAIN setting, hands it with the topic and weather
 * repositories to PushManagerBuilder, and emits the module once the manager is built. The topic
 * and weather lists, and the subscribable and customizable checks, all read the PushManager's
 * current subscriptions on every call, so they reflect changes without any refresh. Push counts as
 * supported by the app only when the domain setting exists, and by the device only while system
 * notifications are enabled.
 */
package com.obdaro.android.mln.app.injection;

import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.Persistence;
import com.obdaro.android.mln.content.data.PushMessage;
import com.obdaro.android.mln.push.ChannelRepos;
import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.PushManager;
import com.obdaro.mlndata.channels.managers.ChannelManagerBuilder;
import com.obdaro.mlndata.channels.managers.PushManagerBuilder;
import com.obdaro.mlndata.channels.managers.TopicManagerBuilder;
import com.obdaro.mlndata.channels.topics.TopicChannel;
import com.obdaro.mlndata.channels.topics.TopicChannels;
import com.obdaro.mlndata.channels.topics.TopicOrderingService;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.SettingRetriever;
import com.obdaro.mlndata.push.PushService;
import com.obdaro.mlndata.push.data.v2.AppVpd;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Single;
import rx.subjects.PublishSubject;

/**
 * Push: the topic and weather channels the user follows (the PushManager, which sends each change to the
 * push token service named by the PUSH_TOKEN_SERVICE_DOMAIN setting), and the pushes that arrive.
 */
public class PushModule {
    private final Context context;
    private final PushManager pushManager;
    private final boolean appSupportsPush;
    /**
     * A PublishSubject replays nothing, so subscribers of getNotificationObservable see only the
     * pushes emitted after they subscribe.
     */
    private final PublishSubject<PushMessage> notifications = PublishSubject.create();

    PushModule(Context context, PushManager pushManager, boolean appSupportsPush) {
        // Only the application context is kept, so the module does not hold on to the activity
        // that created it.
        this.context = context.getApplicationContext();
        this.pushManager = pushManager;
        this.appSupportsPush = appSupportsPush;
    }

    public static Single<PushModule> create(final Context context, ContentRetriever content, SettingRetriever settings,
                                            WeatherModule weatherModule) {
        final String appId = MobileLocalNews.getAppId();
        final ChannelRepos repos = new ChannelRepos(appId);
        // A missing domain gives the no-op service below and also makes doesAppSupportPush false,
        // because appSupportsPush is computed from the same null check.
        final String domain = settings.getSettingForKey("PUSH_TOKEN_SERVICE_DOMAIN").orNull();
        final PushService service;
        if (domain == null) {
            service = PushService.NO_OP;
        } else {
            // The analytics tracking UUID from shared preferences is passed as both device ids the
            // service takes.
            final String deviceId = Persistence.getAnalyticTrackingUUID(MobileLocalNews.getSharedPreferences(context));
            // AppVpd gets the build's version name, the fixed form factor "phone", the SDK level
            // as text (33 becomes "33") and the release string.
            service = new PushService.Impl(MobileLocalNews.getNetworkService(), domain, appId, deviceId, deviceId,
                    new AppVpd(BuildConfig.VERSION_NAME, "phone", String.valueOf(Build.VERSION.SDK_INT), Build.VERSION.RELEASE));
        }
        // The Single emits the module only after PushManagerBuilder emits its manager. domain is
        // effectively final, so the lambda can capture it for appSupportsPush.
        return PushManagerBuilder.create(repos.stateRepo(context, appId), service,
                new TopicManagerBuilder.Config(repos.topicRepo(context, appId), repos.userTopicRepo(context, appId),
                        TopicChannels.fromContent(content),
                        TopicOrderingService.Impl.from(MobileLocalNews.getNetworkService(), settings)),
                new ChannelManagerBuilder.Config<>(repos.weatherRepo(context, appId), weatherModule.getDiscovery()))
                .map(manager -> new PushModule(context, manager, domain != null));
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    /** The topics to follow as stream rows, the station's main topic among them only when asked for. */
    public List<PushTopicData> getTopicList(boolean includeMainTopic) {
        final List<PushTopicData> topics = new ArrayList<>();
        // Walks every subscription, followed or not, unlike getContentTopics, which keeps only the
        // subscribed ones.
        for (ChannelManager.UserSubscription<TopicChannel> sub : pushManager.getTopicManager().getAllSubscriptions()) {
            // With includeMainTopic false, the channel that PushManager.isMainTopic picks out is
            // dropped and every other channel is kept.
            if (includeMainTopic || !PushManager.isMainTopic(sub.getChannel().getId())) {
                topics.add(PushTopicData.newInstance(sub.getChannel()));
            }
        }
        return topics;
    }

    public List<PushTopicData> getWeatherChannelList() {
        final List<PushTopicData> channels = new ArrayList<>();
        // Every weather subscription is listed, with no filtering on main topic or subscribed
        // state.
        for (ChannelManager.UserSubscription<WeatherContentChannel> sub : pushManager.getWeatherManager().getAllSubscriptions()) {
            channels.add(PushTopicData.newInstance(sub.getChannel()));
        }
        return channels;
    }

    /** The ids of the topics the user follows. */
    public Set<String> getContentTopics() {
        // A LinkedHashSet keeps the subscriptions' order and collapses any repeated channel id
        // into one entry.
        final Set<String> ids = new LinkedHashSet<>();
        for (ChannelManager.UserSubscription<TopicChannel> sub : pushManager.getTopicManager().getAllSubscriptions()) {
            if (sub.isSubscribed()) ids.add(sub.getChannel().getId());
        }
        return ids;
    }

    /** Each push as it arrives. */
    public Observable<PushMessage> getNotificationObservable() {
        return notifications;
    }

    public boolean doesAppSupportPush() {
        return appSupportsPush;
    }

    public boolean doesDeviceSupportPush() {
        // Asked of the system on every call, so turning notifications off in settings shows up
        // here at once.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public boolean channelIsSubscribable(String channelId) {
        // The instance form just delegates to the static check, so both always agree.
        return channelIsSubscribable(this, channelId);
    }

    /** A channel can be followed when push works here and the topic manager knows it. */
    public static boolean channelIsSubscribable(PushModule module, String channelId) {
        // A null id returns false before any other check, and the topic manager is consulted only
        // when push works for both the app and the device.
        return channelId != null && module.doesAppSupportPush() && module.doesDeviceSupportPush()
                && module.pushManager.getTopicManager().isTrackingChannel(channelId);
    }

    public static boolean canCustomizeTopics(PushModule module) {
        // Needs at least one topic besides the main one. A station with only its main topic cannot
        // customize topics.
        return module.doesAppSupportPush() && !module.getTopicList(false).isEmpty();
    }

    public static boolean canCustomizeWeather(WeatherModule weatherModule) {
        return weatherModule.isWeatherAlertsEnabled();
    }

    public static boolean canCustomizeAlerts(PushModule module, WeatherModule weatherModule) {
        // && binds tighter than ||, so this is topics OR (app push AND weather alerts). Example:
        // push supported, only the main topic, alerts enabled gives false || (true && true), which
        // is true.
        return canCustomizeTopics(module) || module.doesAppSupportPush() && canCustomizeWeather(weatherModule);
    }
}
