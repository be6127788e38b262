/*
 * Reads the stored user channels, resolves each one to a channel through the configured lookup,
 * and wraps the result in a MutableUserChannelManager. build defers the whole call until
 * subscription and runs it on the io scheduler, so each subscriber reads the repo afresh. The
 * stored order is captured before resolution and passed to the manager alongside the resolved
 * channels.
 */
package com.obdaro.mlndata.channels.managers;

import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.PushChannel;
import com.obdaro.mlndata.channels.lookups.ChannelIdLookup;
import com.obdaro.mlndata.channels.users.UserChannel;
import com.obdaro.mlndata.channels.utils.JsonRepo;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Emits a resolved channel manager from the given configuration.
 */
public class ChannelManagerBuilder<T extends PushChannel> implements Func0<Single<ChannelManager.Mutable<T>>> {
    /**
     * Supplies both the persistent user-channel repo and the id lookup used during call.
     */
    private final ChannelManagerBuilder.Config<T> config;

    /**
     * Defer makes call run once per subscriber, so the repo read and lookups happen then and not
     * when build is invoked.
     */
    static <T extends PushChannel> rx.Single<ChannelManager.Mutable<T>> build(ChannelManagerBuilder.Config<T> config) {
        return rx.Single.defer(new ChannelManagerBuilder<T>(config)).subscribeOn(Schedulers.io());
    }

    public ChannelManagerBuilder(Config<T> config) {
        this.config = config;
    }

    @Override
    public Single<ChannelManager.Mutable<T>> call() {
        // collect what we have (channel name -> UserChannel) establish order.
        final List<UserChannel> userChannelList = config.userChannelRepo.get(ImmutableList.<UserChannel>of());
        // Kept separately because flatMap below merges the lookups and may emit resolved channels
        // in any order.
        final List<String> userOrdering = new ArrayList<>(userChannelList.size());

        for (UserChannel uc : userChannelList) {
            userOrdering.add(uc.channelId);
        }

        // An empty repo yields an empty list, and toList still emits one empty list, so the
        // manager is built with no channels.
        return Observable.from(userChannelList)
                         .flatMap(new Func1<UserChannel, Observable<T>>() {
                             @Override
                             public Observable<T> call(UserChannel userChannel) {
                                 // A lookup that emits nothing leaves that id unresolved, and the
                                 // manager then drops it from its ordering, while an error here
                                 // fails the whole Single.
                                 return config.lookup.lookupChannelById(userChannel.channelId);
                             }
                         })
                         .toList()
                         .toSingle()
                         .map(new Func1<List<T>, ChannelManager.Mutable<T>>() {
                             @Override
                             public ChannelManager.Mutable<T> call(List<T> resolvedChannels) {

                                 // The same repo is handed over so the manager persists later
                                 // changes where they were read from.
                                 return new MutableUserChannelManager<>(
                                         config.userChannelRepo,
                                         resolvedChannels,
                                         userChannelList,
                                         userOrdering);
                             }
                         });
    }

    /**
     * Plain holder for the two collaborators, read directly by the enclosing builder.
     */
    public static class Config<T extends PushChannel> {
        private final JsonRepo<List<UserChannel>> userChannelRepo;
        private final ChannelIdLookup<T> lookup;

        public Config(JsonRepo<List<UserChannel>> userChannelRepo, ChannelIdLookup<T> lookup) {
            this.userChannelRepo = userChannelRepo;
            this.lookup = lookup;
        }
    }
}
