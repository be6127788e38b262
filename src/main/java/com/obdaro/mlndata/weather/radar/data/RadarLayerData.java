/*
 * Gson-bound shape of one layer's entry in the series response. Every field is a nullable boxed or
 * reference type and stays null when its key is absent. RadarLayerSequence reads series from it.
 */
package com.obdaro.mlndata.weather.radar.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Radar layer information as returned from the radar service
 */
public class RadarLayerData {
    @SerializedName("nativeZoom")
    @Expose
    private Long nativeZoom;

    @SerializedName("maxZoom")
    @Expose
    private Long maxZoom;

    @SerializedName("bb")
    @Expose
    private BoundingBoxData boundingBox;

    /**
     * Kept in parsed order. Current layers sort the ts values, while forecast layers take the
     * first entry as given.
     */
    @SerializedName("series")
    @Expose
    private List<SeriesEntryData> series;

    public Long getNativeZoom() {
        return nativeZoom;
    }

    public Long getMaxZoom() {
        return maxZoom;
    }

    public BoundingBoxData getBoundingBox() {
        return boundingBox;
    }

    public List<SeriesEntryData> getSeries() {
        return series;
    }

}
