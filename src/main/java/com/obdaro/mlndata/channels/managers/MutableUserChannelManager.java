/*
 * Adds add, move and remove operations to UserChannelManager by editing its shared channelMap,
 * userChannelMap and ordering in place. Each change that alters state ends in syncConfigChanges,
 * which rewrites the stored user channels in current order. The flag passed to it decides whether
 * the subscription listener is told, so only changes that touch a subscribed channel, or add one
 * subscribed, notify it.
 */
package com.obdaro.mlndata.channels.managers;

import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.PushChannel;
import com.obdaro.mlndata.channels.users.UserChannel;
import com.obdaro.mlndata.channels.utils.JsonRepo;

import java.util.List;

/**
 * {@linkplain ChannelManager.Mutable} implementation of {@linkplain UserChannelManager}.
 */
public class MutableUserChannelManager<T extends PushChannel> extends UserChannelManager<T> implements ChannelManager.Mutable<T> {

    public MutableUserChannelManager(JsonRepo<List<UserChannel>> userChannelRepo,
                                     List<T> resolvedChannels,
                                     List<UserChannel> userChannelList,
                                     List<String> userOrdering) {
        super(userChannelRepo, resolvedChannels, userChannelList, userOrdering);
    }

    /**
     * Adds the channel to the order without a UserChannel, so it is not written to storage until a
     * subscription is set, and the listener is not told.
     */
    @Override
    public void addChannel(T newChannel) {
        final String cId = newChannel.getId();

        if (channelMap.containsKey(cId)) {
            throw new IllegalStateException("Unable to add channel that is already managed");
        }

        channelMap.put(cId, newChannel);
        ordering.add(cId);
        syncConfigChanges(false);
    }

    /**
     * Also records a UserChannel, so the channel is persisted at once; the listener is notified
     * only when it starts subscribed.
     */
    @Override
    public void addChannel(T newChannel, boolean initialSubscriptionState) {
        final String cId = newChannel.getId();

        if (channelMap.containsKey(cId)) {
            throw new IllegalStateException("Unable to add channel that is already managed");
        }

        userChannelMap.put(cId, UserChannel.from(newChannel, initialSubscriptionState));
        channelMap.put(cId, newChannel);
        ordering.add(cId);
        syncConfigChanges(initialSubscriptionState);
    }

    /**
     * indexTo counts positions after the channel is taken out: with [a, b, c], moving a to 2
     * removes it to give [b, c] and inserts at 2, giving [b, c, a].
     */
    @Override
    public void moveChannel(String channelId, int indexTo) {
        final int orderFrom = ordering.indexOf(channelId);

        if (orderFrom < 0) {
            throw new IllegalStateException(
                    "Unable to reorder unknown channel with it " + channelId);
        }
        // Moving to the current index changes nothing, so storage is not rewritten.
        if (orderFrom != indexTo) {
            ordering.remove(orderFrom);
            ordering.add(indexTo, channelId);
            syncConfigChanges(false);
        }
    }


    /**
     * Throws for an unknown id; otherwise returns the removed channel.
     */
    @Override
    public T removeChannel(String channelId) {
        final T rmChan = channelMap.remove(channelId);

        if (rmChan == null) {
            throw new IllegalArgumentException("Unable to remove untracked channel with id " + channelId);
        }

        // channelId is a String, so this removes by value, not by index.
        ordering.remove(channelId);
        final UserChannel rmUserChan = userChannelMap.remove(channelId);

        // not present if removing a channel that the api never knew about.
        if (rmUserChan != null) {
            syncConfigChanges(rmUserChan.isUserSubscribed);
        }

        return rmChan;
    }
}
