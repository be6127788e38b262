package com.obdaro.mlndata.weather.radar;

import rx.Observable;

/**
 * Radar layer data service interface
 */

public interface RadarService {
    /**
     * Emits one sequence or fails with RadarRequestException.
     */
    Observable<RadarLayerSequence> getRadarSequence(RadarLayer layer);
}
