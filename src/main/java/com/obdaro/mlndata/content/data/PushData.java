/*
 * Turns the raw push object into a PushInfo, parsing the channel type string into a ChannelType.
 */
package com.obdaro.mlndata.content.data;

import com.obdaro.mlndata.content.ChannelType;
import com.google.gson.annotations.Expose;

/**
 * The "push" object of a subcategory or article in the content service's JSON.
 */
public class PushData {
    @Expose
    String channelId;
    @Expose
    String channelType;
    @Expose
    String sourceName;

    public static PushInfo toPushInfo(PushData data) {
        // A missing push object gives a null PushInfo, which ContentAlertService treats as not
        // followed.
        return data == null ? null : new PushInfo(data.channelId, ChannelType.parse(data.channelType), data.sourceName);
    }
}
