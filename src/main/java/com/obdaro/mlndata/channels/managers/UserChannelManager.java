package com.obdaro.mlndata.channels.managers;

import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.PushChannel;
import com.obdaro.mlndata.channels.users.UserChannel;
import com.obdaro.mlndata.channels.utils.JsonRepo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Base non-mutable manager that provides implementations of the data-manipulation methods required by the
 * {@linkplain ChannelManager} interface.
 */
public class UserChannelManager<T extends PushChannel> implements ChannelManager<T> {

    private final JsonRepo<List<UserChannel>> channelStore;

    final Map<String, T> channelMap;
    final List<String> ordering;

    final Map<String, UserChannel> userChannelMap;

    private List<UserSubscription<T>> cacheSubscriptionList = null;
    private WeakReference<OnSubscriptionChangedListener> listenerRef = new WeakReference<>(null);

    public UserChannelManager(JsonRepo<List<UserChannel>> userChannelRepo, List<T> resolvedChannels, List<UserChannel> userChannelList, List<String> userOrdering) {
        this.channelStore = userChannelRepo;
        // Insertion-ordered so unordered channels keep resolvedChannels order.
        final Set<String> unionIds = new LinkedHashSet<>();

        this.channelMap = new HashMap<>(resolvedChannels.size());

        for (T channel : resolvedChannels) {
            channelMap.put(channel.getId(), channel);
            unionIds.add(channel.getId());
        }

        this.userChannelMap = new HashMap<>(userChannelList.size());

        for (UserChannel userChannel : userChannelList) {
            userChannelMap.put(userChannel.channelId, userChannel);
        }

        final Set<String> userOrder;

        // A null ordering means every channel is appended in resolved order.
        if (userOrdering == null) {
            userOrder = new LinkedHashSet<>();
        } else {
            userOrder = new LinkedHashSet<>(userOrdering);
        }

        this.ordering = new ArrayList<>(unionIds.size());

        // honor user ordering and drop out of date ordering
        this.ordering.addAll(Sets.intersection(userOrder, unionIds));

        // This will append any channels the user has not seen yet in the order returned by the
        // base channel repositories.
        this.ordering.addAll(Sets.difference(unionIds, userOrder));
    }


    @Override
    public void setListener(OnSubscriptionChangedListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void setSubscribed(String channelId, boolean shouldSubscribe) {
        // Subscription changes need a tracked channel, because a new UserChannel is built from it.
        final PushChannel channel = channelMap.get(channelId);

        if (channel == null) {
            throw new IllegalStateException(
                    String.format(Locale.US,
                                  "Unable to change subscription for untracked channel %s", channelId)
            );
        }

        // An unchanged subscription causes no write and no listener call.
        if (isSubscribed(channelId) != shouldSubscribe) {

            final UserChannel maybeOld = userChannelMap.get(channelId);

            final UserChannel newUserChannel;

            if (maybeOld == null) {
                // User does not have a UserChannel, which means they have never had an opinion on this channel.
                newUserChannel = UserChannel.from(channel, shouldSubscribe);
            } else {
                newUserChannel = maybeOld.subscribe(shouldSubscribe);
            }

            userChannelMap.put(channelId, newUserChannel);

            this.syncConfigChanges(true);
        }
    }

    @Override
    public boolean isSubscribed(String channelId) {
        final UserChannel channel = userChannelMap.get(channelId);
        // A channel with no UserChannel counts as not subscribed.
        return channel != null && channel.isUserSubscribed;
    }

    @Override
    public boolean isTrackingChannel(String channelId) {
        return channelMap.containsKey(channelId);
    }

    @Override
    public int indexOf(String channelId) {
        return ordering.indexOf(channelId);
    }

    @Override
    public UserSubscription<T> getSubscription(String id) {
        final T channel = channelMap.get(id);
        return channel != null ? new UserSubscription<>(channel, isSubscribed(id)) : null;
    }

    @Override
    public List<UserSubscription<T>> getAllSubscriptions() {

        // The cached list is rebuilt lazily after syncConfigChanges clears it.
        if (cacheSubscriptionList == null) {
            final ImmutableList.Builder<UserSubscription<T>> builder = ImmutableList.builder();

            for (String id : ordering) {
                final T channel = channelMap.get(id);

                // Ordering is built only from channelMap ids, so this fires only if ordering and
                // channelMap drift apart.
                if (channel == null) {
                    throw new IllegalStateException("channel id found in ordering with no backing " +
                                                            "channel.  Id=" + id
                    );
                }

                builder.add(new UserSubscription<>(channel, isSubscribed(id)));
            }

            cacheSubscriptionList = builder.build();
        }

        return cacheSubscriptionList;
    }

    @Override
    public List<UserChannel> getUserChannels() {
        return ImmutableList.copyOf(userChannelMap.values());
    }

    void syncConfigChanges(boolean subscriptionChanged) {
        // Cleared first so readers never see a list that predates this change.
        cacheSubscriptionList = null;

        final ImmutableList.Builder<UserChannel> channelList = ImmutableList.builder();

        for (String id : ordering) {
            final UserChannel maybeUserChan = userChannelMap.get(id);

            if (maybeUserChan != null) {
                channelList.add(maybeUserChan);
            } // otherwise, no push configured, but should still be "ordered" for the ease of the api.
        }

        // Some channels are tracked by the PushMgr without an associated API channel.
        // (Unordered) tracked channels are appended to the un-orderable UserChannels.

        // if there are UserChannels whose ids are not among the ordered channel ids tracked by this manager
        if (!ordering.containsAll(userChannelMap.keySet())) {
            // find all UserChannels that are not in the ordering.
            final Set<String> unorderedChannels = Sets.difference(userChannelMap.keySet(),
                                                                  Sets.newHashSet(ordering)
            );
            // Append "orderless" channels.  This keeps channelMap and userChannelList in sync.
            // Otherwise, user preferences will be lost.
            for (String id : unorderedChannels) {
                channelList.add(userChannelMap.get(id));
            }
        }

        // The whole list is rewritten in order each time; ordered user channels come first, then
        // orderless ones.
        channelStore.put(channelList.build());

        // notify subscription listener as the last step, if requested.
        OnSubscriptionChangedListener changedListener = listenerRef.get();
        // The listener is held weakly, so a collected listener is silently skipped.
        if (subscriptionChanged && changedListener != null) {
            changedListener.onSubscriptionChanged();
        }
    }
}
