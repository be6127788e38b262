/*
 * Fetches the tile server's series listing and turns one layer's entry into a RadarLayerSequence.
 * The constructor builds the apiKey-carrying base URL and the series URL under it once.
 * getRadarSequence requests the series URL through OkNetwork and parses the body as
 * RadarServiceData. It then looks up the layer's id and builds the sequence against the base URL.
 * Network, parse and build errors are wrapped in RadarRequestException with their cause. A layer
 * missing from the response ends as a RadarRequestException with no cause.
 */
package com.obdaro.mlndata.weather.radar;

import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.obdaro.mlndata.weather.radar.data.RadarLayerData;
import com.obdaro.mlndata.weather.radar.data.RadarServiceData;

import okhttp3.HttpUrl;

import rx.Observable;
import rx.functions.Func1;

/**
 * Radar layer data service using the weather.com api.
 */

public class WeatherDotComRadarService implements RadarService {
    private static final String DEFAULT_BASE_URL = " https://api.weather.com";
    private static final String API_KEY_PARAM = "apiKey";
    private static final String SERVICE_API_KEY = "YOUR_API_KEY";

    private OkNetwork network;
    private HttpUrl baseUrl;
    private HttpUrl seriesUrl;

    public WeatherDotComRadarService(OkNetwork okNetwork) {
        this(okNetwork, HttpUrl.parse(DEFAULT_BASE_URL));
    }

    WeatherDotComRadarService(OkNetwork okNetwork, final HttpUrl baseUrl) {
        this.baseUrl = baseUrl.newBuilder()
                .addPathSegment("v2")
                .addPathSegment("TileServer")
                .addEncodedQueryParameter(API_KEY_PARAM, SERVICE_API_KEY)
                .build();
        this.seriesUrl = this.baseUrl.newBuilder()
                .addPathSegment("series")
                .build();

        this.network = okNetwork;
    }

    @Override
    public Observable<RadarLayerSequence> getRadarSequence(final RadarLayer layer) {
        return network.getUrl(seriesUrl.toString()).compose(OkUtil.responseAsType(RadarServiceData.class))
                .map(new Func1<RadarServiceData, RadarLayerSequence>() {
                    @Override
                    public RadarLayerSequence call(RadarServiceData data) {
                        // Returning null when the layer is absent from the response; the null
                        // is filtered out below so the empty fallback raises an error.
                        RadarLayerSequence result = null;
                        final RadarLayerData radarLayerData = data.getRadarSeries(layer.getId());
                        if(radarLayerData != null) {
                            result = RadarLayerSequence.create(baseUrl, layer, radarLayerData);
                        }
                        return result;
                    }
                })
                .filter(new Func1<RadarLayerSequence, Boolean>() {
                    @Override
                    public Boolean call(RadarLayerSequence sequence) {
                        return sequence != null;
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends RadarLayerSequence>>() {
                    @Override
                    public Observable<? extends RadarLayerSequence> call(Throwable err) {
                        return Observable.error(new RadarRequestException("Could not retrieve radar series lists", err));
                    }
                })
                .switchIfEmpty(Observable.<RadarLayerSequence>error(
                        new RadarRequestException("Could not retrieve radar series lists")
                ));
    }
}
