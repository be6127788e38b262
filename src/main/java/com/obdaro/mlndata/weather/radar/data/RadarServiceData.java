package com.obdaro.mlndata.weather.radar.data;

import com.google.common.base.Strings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * POJO representation of the radar service response data.
 * From <code>https://api.weather.com/v2/TileServer/series</code>
 *
 * Data is basically a map from layer id to RadarLayerData
 */

public class RadarServiceData {

    @SerializedName("seriesInfo")
    @Expose
    Map<String, RadarLayerData> radarSeries;

    /**
     * Returns null for a null or empty id, a missing seriesInfo map, or an unknown layer id.
     */
    public RadarLayerData getRadarSeries(final String id) {
        RadarLayerData result = null;

        if(radarSeries != null && !Strings.isNullOrEmpty(id)) {
            result = radarSeries.get(id);
        }

        return result;
    }
}
