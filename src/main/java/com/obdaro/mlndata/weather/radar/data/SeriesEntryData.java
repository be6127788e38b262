/*
 * Holds one series entry's ts and fts values as parsed by Gson. getTimeslice may return null,
 * while getForecastTimeslices swaps a missing list for an empty immutable one, so callers can
 * iterate it without a null check.
 */
package com.obdaro.mlndata.weather.radar.data;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Radar timeslice and forecast timeslices for a series entry
 */
public class SeriesEntryData {
    @SerializedName("ts")
    @Expose
    private Long timestamp;

    @SerializedName("fts")
    @Expose
    private List<Long> forecastTimestamps;

    public Long getTimeslice() {
        return timestamp;
    }

    public List<Long> getForecastTimeslices() {
        List<Long> result = forecastTimestamps;
        if(result == null) {
            result = ImmutableList.of();
        }
        return result;
    }
}
