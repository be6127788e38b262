/*
 * Answers lookups over the weather channel list. getChannels downloads the list on first use and
 * keeps an immutable copy in a volatile field. After that it replays the copy without a network
 * call. Lookup by id filters that list, lookup by position sorts it by approximate distance, and
 * search matches names in any case. All three go through getChannels, so any of them may trigger
 * the download.
 */
package com.obdaro.mlndata.channels.weather;

import com.obdaro.mlndata.channels.lookups.ChannelGeoLookup;
import com.obdaro.mlndata.channels.lookups.ChannelIdLookup;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Locale;

import rx.Observable;

/**
 * Finds the app's weather channels in the list at channelListUrl ({"channels": [...]}), which is
 * fetched once.
 */
public class WeatherChannelDiscovery implements ChannelGeoLookup<WeatherContentChannel>, ChannelIdLookup<WeatherContentChannel> {
    private final OkNetwork network;
    private final String channelListUrl;
    /**
     * Null until the first successful fetch. It is volatile so that a list stored on a network
     * thread is seen by other threads. Two calls made before the first fetch ends each start a
     * request, and the later result wins.
     */
    private volatile List<WeatherContentChannel> channels;

    public WeatherChannelDiscovery(OkNetwork network, String channelListUrl) {
        this.network = network;
        this.channelListUrl = channelListUrl;
    }

    public Observable<WeatherContentChannel> getChannels() {
        // Read into a local once, so the choice of branch and the emitted list come from the same
        // value.
        final List<WeatherContentChannel> known = channels;
        // The cache is filled in doOnNext, so it is set only when a subscriber actually runs the
        // request. A failed request leaves it null, and the next call tries again.
        final Observable<List<WeatherContentChannel>> list = known != null ? Observable.just(known)
                : network.getUrl(channelListUrl)
                .compose(OkUtil.responseAsType(Data.class))
                .<List<WeatherContentChannel>>map(data -> data.channels != null ? ImmutableList.copyOf(data.channels) : ImmutableList.of())
                .doOnNext(fetched -> channels = fetched);
        return list.concatMap(Observable::from);
    }

    @Override
    public Observable<WeatherContentChannel> lookupChannelById(String id) {
        // Emits every channel whose id equals the argument; a null argument matches none.
        return getChannels().filter(channel -> channel.getId().equals(id));
    }

    @Override
    public Observable<WeatherContentChannel> lookupChannelByGeo(final double latitude, final double longitude) {
        // toSortedList waits for the whole list and sorts it by distance from the point. It then
        // emits the channels one by one, nearest first.
        return getChannels()
                .toSortedList((a, b) -> Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)))
                .concatMap(Observable::from);
    }

    /**
     * Channels whose name holds the text, in any case.
     */
    public Observable<WeatherContentChannel> search(String text) {
        // Trimmed and lowercased in Locale.US, so results do not depend on the device language.
        // Text that is only whitespace matches every named channel.
        final String wanted = text.trim().toLowerCase(Locale.US);
        return getChannels().filter(channel -> channel.getName() != null
                && channel.getName().toLowerCase(Locale.US).contains(wanted));
    }

    /**
     * Squared distance on a plane whose longitudes shrink with the cosine of the latitude; enough
     * to rank nearby stations.
     */
    private static double distance(WeatherContentChannel channel, double latitude, double longitude) {
        final double dLat = channel.getLatitude() - latitude;
        // Example: at latitude 60 the cosine is 0.5, so one degree of longitude counts as half a
        // degree of latitude. No square root is taken because it would not change the order.
        final double dLong = (channel.getLongitude() - longitude) * Math.cos(Math.toRadians(latitude));
        return dLat * dLat + dLong * dLong;
    }

    private static class Data {
        @Expose
        List<WeatherContentChannel> channels;
    }
}
