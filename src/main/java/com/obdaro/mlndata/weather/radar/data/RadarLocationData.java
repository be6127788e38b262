package com.obdaro.mlndata.weather.radar.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Geographic location data for use in the radar data processing
 */
public class RadarLocationData {
    /**
     * Coordinates arrive as strings and are parsed on each getter call.
     */
    @SerializedName("lat")
    @Expose
    private String latitude;

    @SerializedName("lng")
    @Expose
    private String longitude;

    public Double getLatitude() {
        return parseLocationDouble(latitude);
    }

    public Double getLongitude() {
        return parseLocationDouble(longitude);
    }

    /**
     * A null or unparseable value returns 0.0 rather than null, so a missing coordinate cannot be
     * told apart from zero.
     */
    private Double parseLocationDouble(final String value) {
        Double doubleVal = 0.0;
        try {
            doubleVal = Double.parseDouble(value);
        } catch (Exception e) {
            // missing or unparseable values fall back to 0.0
        }

        return doubleVal;
    }
}
