package com.obdaro.mlndata.weather.radar;

/**
 * Exception wrapper for anything going wrong while getting radar data
 */

public class RadarRequestException extends Exception{
    /**
     * Wraps any failure while fetching or mapping radar data.
     */
    public RadarRequestException(final String message) {
        super(message);
    }

    public RadarRequestException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
