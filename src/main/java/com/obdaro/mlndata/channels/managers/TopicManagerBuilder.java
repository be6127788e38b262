/*
 * Resolves the topic channels for a manager by reconciling stored user channels with the live
 * topic list. User channels whose topic is missing from the live list are either revived from the
 * cached topics, when subscribed, or dropped, when not, and storage is rewritten to match. build
 * runs that resolution on the io scheduler and zips it with a topic ordering, falling back to an
 * empty ordering when the service is absent or fails, then returns a read-only UserChannelManager.
 * For example, user channels a (subscribed) and b (unsubscribed) with live topics [c, d] give
 * topics [c, d, a] and stored user channels [a].
 */
package com.obdaro.mlndata.channels.managers;

import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.topics.TopicChannel;
import com.obdaro.mlndata.channels.topics.TopicOrderingService;
import com.obdaro.mlndata.channels.users.UserChannel;
import com.obdaro.mlndata.channels.utils.JsonRepo;
import com.obdaro.mlndata.network.util.OkUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Emits a resolved topic manager from the given configuration.
 *
 * <p>User channels whose topic is no longer among the live topics are handled as follows:</p>
 *
 * <ul>
 * <li>A subscribed user channel is revived from the topic cache; if the cache has no such topic, resolution fails.</li>
 *
 * <li>An unsubscribed user channel is removed from persistent storage.</li>
 * </ul>
 */
public class TopicManagerBuilder implements rx.Single.OnSubscribe<TopicManagerBuilder.ResolvedTopics> {

    private final Config config;

    /**
     * Returns an unmodifiable manager; the repos are written during resolution, not here.
     */
    static rx.Single<ChannelManager<TopicChannel>> build(Config config) {
        // fallback on no ordering if an error occurs getting the ordering
        final rx.Single<List<String>> fallbackOrderingSingle = rx.Single.just(ImmutableList.<String>of());

        final rx.Single<List<String>> orderingSingle;

        // The ordering service is optional in Config, so null means no ordering.
        if (config.orderingService != null) {
            // An ordering failure must not stop topic resolution, so it becomes an empty ordering
            // instead.
            orderingSingle = config.orderingService.getOrdering().onErrorResumeNext(fallbackOrderingSingle);
        } else {
            orderingSingle = fallbackOrderingSingle;
        }

        final rx.Single<ResolvedTopics> resolveTopics = rx.Single.create(new TopicManagerBuilder(config))
                                                                 .subscribeOn(Schedulers.io());

        // An empty ordering makes the manager list every topic in the order of resolved.topics.
        return rx.Single.zip(orderingSingle, resolveTopics, new Func2<List<String>, ResolvedTopics, ChannelManager<TopicChannel>>() {
            @Override
            public ChannelManager<TopicChannel> call(List<String> ordering, final ResolvedTopics resolved) {
                // Ids in the ordering that match no topic are ignored by the manager, and topics
                // missing from it are appended.
                return new UserChannelManager<>(
                        config.userRepo,
                        resolved.topics,
                        resolved.userChannels,
                        ordering);
            }
        });
    }

    private TopicManagerBuilder(Config config) {
        this.config = config;
    }

    /**
     * Does all reconciliation synchronously; both repo writes happen before the result is emitted.
     */
    @Override
    public void call(rx.SingleSubscriber<? super ResolvedTopics> singleSubscriber) {

        // collect what we have (channel name -> UserChannel) establish order.
        final List<UserChannel> userChannelList = config.userRepo.get(ImmutableList.<UserChannel>of());

        // Keyed by channel id; a duplicate id keeps its first position but its last stored value.
        final Map<String, UserChannel> userChannelMapUnsorted = new LinkedHashMap<>();

        for (UserChannel userChannel : userChannelList) {
            userChannelMapUnsorted.put(userChannel.channelId, userChannel);
        }

        // A live view of the map, so the removals further down also shrink it and missingIds.
        final Set<String> userIds = userChannelMapUnsorted.keySet();
        final Set<String> liveIds = indexTopics(config.liveTopics).keySet();

        // any difference means there are user configured topics that no longer exist.
        final Set<String> missingIds = Sets.difference(userIds, liveIds);

        // Ids are copied into these lists so that removing from the map later cannot disturb
        // iteration over the missingIds view.
        final List<String> missingIdsToRevive = new LinkedList<>();
        final List<String> missingIdsToRemove = new LinkedList<>();

        if (!missingIds.isEmpty()) {
            for (final String missingId : missingIds) {
                final UserChannel userChannelNoTopic = userChannelMapUnsorted.get(missingId);

                if (userChannelNoTopic.isUserSubscribed) {
                    missingIdsToRevive.add(missingId);
                } else {
                    missingIdsToRemove.add(missingId);
                }
            }
        }

        List<TopicChannel> missingTopicsToAdd = ImmutableList.of();

        // Throws when a subscribed channel has no cached topic, and that happens before either
        // repo write, so storage is left unchanged.
        if (!missingIdsToRevive.isEmpty()) {
            missingTopicsToAdd = getRevivedTopicsForUserChannels(missingIdsToRevive);
        }

        for (String id : missingIdsToRemove) {
            userChannelMapUnsorted.remove(id);
        }

        // Subscribed channels, revived or live, stay in their stored order.
        final List<UserChannel> newUserChannels = ImmutableList.copyOf(userChannelMapUnsorted.values());

        // Live topics come first and revived ones after, so revived topics are placed after all
        // live ones.
        final ImmutableList<TopicChannel> allTopics = new ImmutableList.Builder<TopicChannel>()
                .addAll(config.liveTopics)
                .addAll(missingTopicsToAdd)
                .build();

        // The user repo is rewritten only when something was dropped; revival alone changes
        // nothing there.
        if (!missingIdsToRemove.isEmpty()) {
            // drop unsubscribed user channels whose topic is no longer live
            config.userRepo.put(newUserChannels);
        }

        // second write, put reviving topics into cache
        config.topicRepo.put(allTopics);

        // Skips delivery if the subscriber has gone, though the writes above have already
        // happened.
        if (!singleSubscriber.isUnsubscribed()) {
            singleSubscriber.onSuccess(new ResolvedTopics(allTopics, newUserChannels));
        }
    }

    /**
     * A missing file or a null parse both give an empty map; a read failure is rethrown unchecked
     * with the file path.
     */
    private Map<String, UserChannel> readUserChannels(Gson gson, File file) {

        List<UserChannel> userChannelList = ImmutableList.of();

        if (file.exists()) {

            final String json;

            try {
                json = OkUtil.readFile(file);
            } catch (IOException e) {
                throw new RuntimeException(
                        "Unable to read UserChannel file " + file.getAbsolutePath(), e);
            }

            userChannelList = gson.fromJson(json, UserChannel.LIST_TYPE);

            if (userChannelList == null) {
                userChannelList = ImmutableList.of();
            }
        }

        final Map<String, UserChannel> returnValue = new LinkedHashMap<>();

        for (UserChannel userChannel : userChannelList) {
            returnValue.put(userChannel.channelId, userChannel);
        }
        return returnValue;
    }

    /**
     * Creates a Map of (channelId, channel) while preserving iteration order.
     */
    private Map<String, TopicChannel> indexTopics(List<TopicChannel> topicChannels) {

        final Map<String, TopicChannel> ret = new LinkedHashMap<>();

        for (TopicChannel topic : topicChannels) {
            ret.put(topic.getId(), topic);
        }

        return ret;
    }

    /**
     * Returns the cached topics in the order of channelIds, failing on the first id the cache
     * lacks.
     */
    private List<TopicChannel> getRevivedTopicsForUserChannels(List<String> channelIds) {

        Map<String, TopicChannel> topicChannels = ImmutableMap.of();

        // A null cache leaves an empty map, so any id to revive then fails.
        final List<TopicChannel> cachedTopicChannels = config.topicRepo.get();
        if (cachedTopicChannels != null) {
            topicChannels = indexTopics(cachedTopicChannels);
        }

        ImmutableList.Builder<TopicChannel> revivedTopics = ImmutableList.builder();

        for (String id : channelIds) {
            TopicChannel topic = topicChannels.get(id);
            if (topic == null) {
                throw new IllegalStateException(
                        "UserChannel exists without a cached topic channel " + id);
            }

            revivedTopics.add(topic);
        }
        return revivedTopics.build();
    }

    /**
     * Carries the merged topic list and the reconciled user channels from resolution into build.
     */
    static class ResolvedTopics {
        final List<TopicChannel> topics;
        final List<UserChannel> userChannels;

        public ResolvedTopics(List<TopicChannel> topics, List<UserChannel> userChannels) {
            this.topics = topics;
            this.userChannels = userChannels;
        }
    }

    public static class Config {
        final JsonRepo<List<TopicChannel>> topicRepo;
        final JsonRepo<List<UserChannel>> userRepo;
        final List<TopicChannel> liveTopics;
        /**
         * May be null, in which case build uses an empty ordering.
         */
        final TopicOrderingService orderingService;

        public Config(JsonRepo<List<TopicChannel>> topicRepo,
                      JsonRepo<List<UserChannel>> userRepo,
                      List<TopicChannel> liveTopics,
                      TopicOrderingService orderingService) {

            this.topicRepo = topicRepo;
            this.userRepo = userRepo;
            this.liveTopics = liveTopics;
            this.orderingService = orderingService;
        }
    }
}
