/*
 * Maps a channel's content-type string to one of three constants, with UNKNOWN as the fallback.
 */
package com.obdaro.mlndata.content;

import com.google.common.base.Strings;

public enum ChannelType{
    TOPIC("topic"),
    WEATHER("wx"),
    UNKNOWN("UNKNOWN CHANNEL TYPE");
    public final String contentType;
    ChannelType(String contentType){
        this.contentType = contentType;
    }
    /**
     * Matching is exact and case-sensitive, so "wx" gives WEATHER but "WX", null or "" give
     * UNKNOWN.
     */
    public static ChannelType parse(String type){
        if(Strings.isNullOrEmpty(type)){
            return UNKNOWN;
        }
        for(ChannelType channelType : ChannelType.values()) {
            if(type.equals(channelType.contentType)){
                return channelType;
            }
        }
        return UNKNOWN;
    }
}
