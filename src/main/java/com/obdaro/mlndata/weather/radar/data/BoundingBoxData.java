package com.obdaro.mlndata.weather.radar.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Radar tile bounding box data that forms part of the layer information in a radar service
 * response
 */
public class BoundingBoxData {
    /**
     * Corners come as "tl" and "br" keys in the response.
     */
    @SerializedName("tl")
    @Expose
    private RadarLocationData topLeft;

    @SerializedName("br")
    @Expose
    private RadarLocationData bottomRight;

    public RadarLocationData getTopLeft(){
        return topLeft;
    }

    public RadarLocationData getBottomRight(){
        return bottomRight;
    }
}
