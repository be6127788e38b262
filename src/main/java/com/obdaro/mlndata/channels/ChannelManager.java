/*
 * Sets the contract for one kind of push channel. The read view gives the user's ordered channels
 * and a subscription flag for each. Mutable adds the ability to add, move and remove channels. The
 * listener hook is how implementations report subscription changes; PushManager registers itself
 * through setListener.
 */
package com.obdaro.mlndata.channels;

import com.obdaro.mlndata.channels.users.UserChannel;

import java.util.List;

/**
 * The channels of one kind in the user's order, with the user's subscription to each.
 */
public interface ChannelManager<T extends PushChannel> {
    void setListener(OnSubscriptionChangedListener listener);

    void setSubscribed(String channelId, boolean shouldSubscribe);

    boolean isSubscribed(String channelId);

    boolean isTrackingChannel(String channelId);

    int indexOf(String channelId);

    /**
     * Null for an untracked channel.
     */
    UserSubscription<T> getSubscription(String id);

    List<UserSubscription<T>> getAllSubscriptions();

    List<UserChannel> getUserChannels();

    interface Mutable<T extends PushChannel> extends ChannelManager<T> {
        void addChannel(T newChannel);

        void addChannel(T newChannel, boolean initialSubscriptionState);

        void moveChannel(String channelId, int indexTo);

        T removeChannel(String channelId);
    }

    /**
     * The callback carries no details, so the listener rereads whatever state it needs;
     * PushManager rebuilds every subscription map.
     */
    interface OnSubscriptionChangedListener {
        void onSubscriptionChanged();
    }

    /**
     * Pairs a channel with whether the user is subscribed to it. Both fields are final, so a
     * changed state means a new instance.
     */
    class UserSubscription<T extends PushChannel> {
        private final T channel;
        private final boolean subscribed;

        public UserSubscription(T channel, boolean subscribed) {
            this.channel = channel;
            this.subscribed = subscribed;
        }

        public T getChannel() {
            return channel;
        }

        public boolean isSubscribed() {
            return subscribed;
        }
    }
}
