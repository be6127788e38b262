/*
 * Turns a stored channel id back into the full channel, for any kind of push channel.
 */
package com.obdaro.mlndata.channels.lookups;

import com.obdaro.mlndata.channels.PushChannel;

import rx.Observable;

public interface ChannelIdLookup<T extends PushChannel> {
    /**
     * Emits the channel with the id, or nothing when there is none.
     */
    Observable<T> lookupChannelById(String id);
}
