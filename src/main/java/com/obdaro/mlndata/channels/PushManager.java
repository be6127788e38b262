/*
 * Keeps the push service in line with the user's choices. It registers as listener on both channel
 * managers. Any subscription change, or a toggle of the stored push flag, then calls
 * onSubscriptionChanged. That method sends the flag plus a full map of ids to subscribed states
 * for topics and weather channels. Each run reports REQUESTING, then SUCCESS or FAILURE, on a
 * BehaviorSubject that observers reach through getPushStatusStream. Only one request is kept: the
 * SerialSubscription unsubscribes the previous one when a new change arrives.
 */
package com.obdaro.mlndata.channels;

import com.obdaro.mlndata.channels.topics.TopicChannel;
import com.obdaro.mlndata.channels.utils.JsonRepo;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.push.PushService;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.SerialSubscription;

/**
 * Holds the user's topics and weather channels and whether pushes are on; every change of either
 * sends the whole subscription state to the push service, reporting progress on pushStatusStream.
 */
public class PushManager implements ChannelManager.OnSubscriptionChangedListener {
    private static final String MAIN_TOPIC = "main-topic";

    private final ChannelManager<TopicChannel> topicManager;
    private final ChannelManager.Mutable<WeatherContentChannel> weatherManager;
    private final PushService pushService;
    private final JsonRepo<State> stateRepo;
    /**
     * Holds the latest UpdateResult. It stays empty until the first change, so a subscriber that
     * arrives earlier sees nothing.
     */
    private final BehaviorSubject<UpdateResult> status = BehaviorSubject.create();
    /**
     * set() unsubscribes whatever request it held before, which drops the callbacks of a
     * superseded request.
     */
    private final SerialSubscription request = new SerialSubscription();

    public PushManager(ChannelManager<TopicChannel> topicManager,
                       ChannelManager.Mutable<WeatherContentChannel> weatherManager,
                       PushService pushService,
                       JsonRepo<State> stateRepo) {
        this.topicManager = topicManager;
        this.weatherManager = weatherManager;
        this.pushService = pushService;
        this.stateRepo = stateRepo;
        // From here on, every subscription change made through either manager calls
        // onSubscriptionChanged.
        topicManager.setListener(this);
        weatherManager.setListener(this);
    }

    /**
     * The topic every device gets; the push service always keeps it on.
     */
    public static boolean isMainTopic(String channelId) {
        return MAIN_TOPIC.equals(channelId);
    }

    public ChannelManager<TopicChannel> getTopicManager() {
        return topicManager;
    }

    public ChannelManager.Mutable<WeatherContentChannel> getWeatherManager() {
        return weatherManager;
    }

    /**
     * Off until the user turns pushes on.
     */
    public boolean isPushEnabled() {
        // When nothing has been stored yet, push reads as disabled.
        final State state = stateRepo.get();
        return state != null && state.pushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        // Setting the current value again writes nothing and sends no request.
        if (enabled != isPushEnabled()) {
            // Stored before the request is sent, so isPushEnabled, read inside
            // onSubscriptionChanged, already returns the new value.
            stateRepo.put(new State(enabled));
            onSubscriptionChanged();
        }
    }

    /**
     * Replays the latest result to new subscribers.
     */
    public Observable<UpdateResult> getPushStatusStream() {
        return status.asObservable();
    }

    /**
     * A newer change replaces a request still running.
     */
    @Override
    public void onSubscriptionChanged() {
        // REQUESTING is emitted before the call, so observers see progress even if the service
        // answers at once.
        status.onNext(new UpdateResult(UpdateResult.State.REQUESTING, null));
        // The maps are built now, so the request carries the state as of this change; a later
        // change starts a new request with fresh maps.
        request.set(pushService.setSubscriptions(isPushEnabled(), subscriptions(topicManager), subscriptions(weatherManager))
                .subscribe(() -> status.onNext(new UpdateResult(UpdateResult.State.SUCCESS, null)),
                        error -> status.onNext(new UpdateResult(UpdateResult.State.FAILURE, error))));
    }

    /**
     * Channel id to subscribed; a channel that sends no pushes counts as unsubscribed.
     */
    private static Map<String, Boolean> subscriptions(ChannelManager<? extends PushChannel> manager) {
        // A HashMap, so the user's channel order is not sent. If an id appears twice, the last
        // subscription's value wins.
        final Map<String, Boolean> out = new HashMap<>();
        for (ChannelManager.UserSubscription<? extends PushChannel> subscription : manager.getAllSubscriptions()) {
            // Example: a subscribed channel whose isPushEnabled is false maps to false, so the
            // service never gets a subscription for a channel that sends no pushes.
            out.put(subscription.getChannel().getId(), subscription.isSubscribed() && subscription.getChannel().isPushEnabled());
        }
        return out;
    }

    /**
     * What is stored between runs.
     */
    public static class State {
        @Expose
        final boolean pushEnabled;

        public State(boolean pushEnabled) {
            this.pushEnabled = pushEnabled;
        }
    }

    /**
     * One status event. error is set only for FAILURE; the other states carry null.
     */
    public static class UpdateResult {
        public enum State {
            REQUESTING,
            SUCCESS,
            FAILURE
        }

        private final State state;
        private final Throwable error;

        public UpdateResult(State state, Throwable error) {
            this.state = state;
            this.error = error;
        }

        public State getState() {
            return state;
        }

        public Throwable getError() {
            return error;
        }
    }
}
