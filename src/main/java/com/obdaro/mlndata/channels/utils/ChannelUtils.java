/*
 * Builds the Gson used to read and write stored channels, with custom adapters for the two channel
 * classes.
 */
package com.obdaro.mlndata.channels.utils;

import com.obdaro.mlndata.channels.topics.TopicChannel;
import com.obdaro.mlndata.channels.users.UserChannel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public enum ChannelUtils {
    ;

    /**
     * The Gson for stored channels and push state: Expose fields only, plus the channel adapters.
     */
    public static Gson gson() {
        // Returns a new instance on each call. Since fields without Expose are excluded, a field
        // added to a stored class is neither written nor read until it is annotated.
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(TopicChannel.class, new TopicChannel.GsonAdapter())
                .registerTypeAdapter(UserChannel.class, new UserChannel.GsonAdapter())
                .create();
    }
}
