/*
 * Holds one media object as Gson reads it; only @Expose fields take part, and absent numbers stay
 * 0 while absent strings stay null.
 */
package com.obdaro.mlndata.content.impl;

import com.google.gson.annotations.Expose;

/**
 * One media object of an article; duration is in seconds.
 */
public class MediaEntry {
    @Expose
    private MediaItem.MediaType mediaClass;
    @Expose
    private String url;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String credit;
    @Expose
    private int width;
    @Expose
    private int height;
    @Expose
    private int duration;

    public MediaItem.MediaType getMediaClass() {
        return mediaClass;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCredit() {
        return credit;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }
}
