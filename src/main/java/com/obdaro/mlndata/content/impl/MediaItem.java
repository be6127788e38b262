/*
 * Tags a MediaEntry with its media type; the serialized names are the lower-case words the JSON
 * carries, while MlnUris.parseMediaFilter matches the constant names ignoring case.
 */
package com.obdaro.mlndata.content.impl;

import com.google.gson.annotations.SerializedName;

public class MediaItem {
    public enum MediaType {
        @SerializedName("image") IMAGE,
        @SerializedName("video") VIDEO,
        @SerializedName("audio") AUDIO
    }

    private final MediaType type;
    private final MediaEntry entry;

    public MediaItem(MediaType type, MediaEntry entry) {
        this.type = type;
        this.entry = entry;
    }

    public MediaType getType() {
        return type;
    }

    public MediaEntry getEntry() {
        return entry;
    }
}
