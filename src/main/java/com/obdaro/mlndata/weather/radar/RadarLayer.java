/*
 * Each radar layer is mapped to the id string that the tile server uses, plus a flag telling
 * whether the layer carries forecast timeslices. RadarLayerSequence puts the id into the tile path
 * and uses the flag to choose how steps are built. WeatherDotComRadarService uses the id as the
 * key into the series response.
 */
package com.obdaro.mlndata.weather.radar;

/**
 * Known radar data layers recognized by the weather.com services
 */

public enum RadarLayer {
    /**
     * The forecast flag alone, not the "Fcst" ending on an id, is what makes
     * RadarLayerSequence.create take the forecast path.
     */
    CLOUDS("clouds", false),
    CLOUDS_FORECAST("cloudsFcst", true),
    DEWPOINT("dewpoint", false),
    DEWPOINT_FORECAST("dewpointFcst", true),
    FEELS_LIKE("feelsLike", false),
    FEELS_LIKE_FORECAST("feelsLikeFcst", true),
    PRECIP_24HR("precip24hr", false),
    PRECIP_24HR_FORECAST("precip24hrFcst", true),
    RADAR("radar", false),
    RADAR_ALASKA("radarAlaska",false),
    RADAR_AUSTRALIAN("radarAustralian", false),
    RADAR_CONUS("radarConus", false),
    RADAR_EUROPE("radarEurope", false),
    RADAR_HAWAII("radarHawaii", false),
    RADAR_FORECAST("radarFcst", true),
    RWI("rwi", false),
    SAT("sat", false),
    SAT_RAD("satrad",false),
    SAT_RAD_FORECAST("satradFcst", true),
    SNOW_24HR("snow24hr", false),
    SNOW_24HR_FORECAST("snow24hrFcst", true),
    TEMP("temp", false),
    TEMP_CHANGE("tempChange", false),
    TEMP_FORECAST("tempFcst", true),
    US_SAT("ussat", false),
    UV("uv", false),
    UV_FORECAST("uvFcst", true),
    WINDSPEED("windSpeed", false),
    WINDSPEED_FORECAST("windSpeedFcst", true),
    ;

    /**
     * Must match the response's layer key exactly, because RadarServiceData looks it up with
     * Map.get.
     */
    private String id;
    private boolean isForecast;

    RadarLayer(String id, boolean isForecast) {
        this.id = id;
        this.isForecast = isForecast;
    }

    public String getId() {
        return id;
    }

    public boolean isForecast() {
        return isForecast;
    }
}
