/*
 * Sets what every push channel exposes: id, display name, type and whether it sends pushes. It
 * also declares three optional abilities a channel may add: a content uri for topics, a feed path
 * of its own, and a geographic position used to rank nearby channels.
 */
package com.obdaro.mlndata.channels;

import com.obdaro.mlndata.content.ChannelType;
import com.obdaro.mlndata.content.uri.MlnUri;

/**
 * Something a user can subscribe to for pushes: a topic or a weather channel.
 */
public interface PushChannel {
    String getId();

    String getName();

    ChannelType getType();

    boolean isPushEnabled();

    interface Topic extends PushChannel {
        MlnUri contentUri();
    }

    /**
     * A channel with its own feed (a path of the content service).
     */
    interface Content extends PushChannel {
        String getChannelFeed();
    }

    interface Location extends PushChannel {
        double getLatitude();

        double getLongitude();
    }
}
