/*
 * Builds the topic manager and the weather channel manager concurrently and joins them with the
 * push service and state repo into one PushManager. Both builds are started here, and the
 * PushManager is made only after each has emitted.
 */
package com.obdaro.mlndata.channels.managers;

import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.PushManager;
import com.obdaro.mlndata.channels.topics.TopicChannel;
import com.obdaro.mlndata.channels.utils.JsonRepo;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.push.PushService;

import rx.Single;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class PushManagerBuilder {

    /**
     * Nothing is read or resolved until the returned Single is subscribed, since both inner builds
     * are deferred.
     */
    public static Single<PushManager> create(final JsonRepo<PushManager.State> stateRepo,
                                              final PushService pushService,
                                              TopicManagerBuilder.Config topicConfig,
                                              ChannelManagerBuilder.Config<WeatherContentChannel> weatherChannelConfig) {

        final Single<ChannelManager<TopicChannel>> topicManagerSingle =
                TopicManagerBuilder.build(topicConfig);

        final Single<ChannelManager.Mutable<WeatherContentChannel>> weatherManagerSingle =
                ChannelManagerBuilder.build(weatherChannelConfig);


        // Zip waits for both managers, and if either build fails the returned Single fails with no
        // PushManager; observeOn puts the combining step on an io thread.
        return Single.zip(topicManagerSingle.observeOn(Schedulers.io()),
                          weatherManagerSingle.observeOn(Schedulers.io()),
                          new Func2<ChannelManager<TopicChannel>, ChannelManager.Mutable<WeatherContentChannel>, PushManager>() {
                              @Override
                              public PushManager call(final ChannelManager<TopicChannel> topicChannelManager,
                                                      final ChannelManager.Mutable<WeatherContentChannel> weatherChannelManager) {

                                  return new PushManager(topicChannelManager,
                                                         weatherChannelManager,
                                                         pushService,
                                                         stateRepo);
                              }
                          });
    }
}
