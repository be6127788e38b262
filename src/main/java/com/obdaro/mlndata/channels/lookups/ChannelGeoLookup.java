/*
 * Gives callers the channels nearest a position without tying them to where the channels come
 * from.
 */
package com.obdaro.mlndata.channels.lookups;

import com.obdaro.mlndata.channels.PushChannel;

import rx.Observable;

public interface ChannelGeoLookup<T extends PushChannel> {
    /**
     * Emits the channels near the point, nearest first.
     */
    Observable<T> lookupChannelByGeo(double latitude, double longitude);
}
