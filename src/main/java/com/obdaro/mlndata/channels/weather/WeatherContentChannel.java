/*
 * Holds one weather station as read from the channel list JSON. Gson fills the Expose fields. The
 * class serves both as a content channel with its own feed and as a located channel for distance
 * ranking, and its type is always WEATHER. Equality, hash and string form are all delegated to
 * PushChannels, so two instances compare by whatever fields that helper uses.
 */
package com.obdaro.mlndata.channels.weather;

import com.obdaro.mlndata.channels.PushChannel;
import com.obdaro.mlndata.channels.utils.PushChannels;
import com.obdaro.mlndata.content.ChannelType;
import com.google.gson.annotations.Expose;

/**
 * A weather station's channel: its place, its feed and whether it sends pushes.
 */
public class WeatherContentChannel implements PushChannel.Content, PushChannel.Location {
    @Expose
    private final String id;
    @Expose
    private final String name;
    @Expose
    private final boolean pushEnabled;
    @Expose
    private final String feed;
    @Expose
    private final double latitude;
    @Expose
    private final double longitude;

    /**
     * The isPushEnabled parameter fills the pushEnabled field, and that field name is the JSON key
     * Gson reads.
     */
    public WeatherContentChannel(String id, String name, boolean isPushEnabled, String feed, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.pushEnabled = isPushEnabled;
        this.feed = feed;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ChannelType getType() {
        // The type is not stored, so every instance reports WEATHER whatever the JSON holds.
        return ChannelType.WEATHER;
    }

    @Override
    public boolean isPushEnabled() {
        return pushEnabled;
    }

    @Override
    public String getChannelFeed() {
        return feed;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WeatherContentChannel && PushChannels.areEqual(this, (WeatherContentChannel) o);
    }

    @Override
    public int hashCode() {
        return PushChannels.hashCode(this);
    }

    @Override
    public String toString() {
        return PushChannels.toStringHelper(this).toString();
    }
}
