/*
 * Fetches weather data for a channel over OkNetwork. Impl builds each URL from a host in
 * WeatherServiceConfig, a service name and the channel id, then parses the body: conditions
 * through a shared Gson set up by CurrentCondition.GsonAdapter, and alerts through OkUtil's
 * parsing of AlertData.
 */
package com.obdaro.mlndata.weather.service;

import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.obdaro.mlndata.weather.service.data.v1.Alert;
import com.obdaro.mlndata.weather.service.data.v1.AlertData;
import com.obdaro.mlndata.weather.service.data.v1.CurrentCondition;
import com.obdaro.mlndata.weather.service.data.v1.WeatherServiceConfig;
import com.obdaro.mlndata.weather.service.util.Alerts;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Objects;

import okhttp3.HttpUrl;

import rx.Observable;

/**
 * Current conditions and alerts of a weather channel.
 */
public interface WeatherService {
    enum Units {
        IMPERIAL,
        METRIC
    }

    /**
     * Emits nothing when the answer has no location.
     */
    Observable<CurrentCondition> getCurrentConditions(String channelId);

    Observable<Alert> getAlertsForChannel(String channelId);

    /**
     * Reads https://{currentConditionsHost}/conditions/v1/{channelId}.json and
     * https://{weatherAlertsHost}/alerts/v1/{channelId}.json.
     */
    class Impl implements WeatherService {
        private static final Gson GSON = CurrentCondition.GsonAdapter
                .adapt(new GsonBuilder().excludeFieldsWithoutExposeAnnotation()).create();

        private final OkNetwork network;
        private final WeatherServiceConfig config;

        public Impl(OkNetwork network, WeatherServiceConfig config) {
            this.network = network;
            this.config = config;
        }

        /**
         * addPathSegment percent-encodes the id, so a '/' in it stays inside one segment rather
         * than adding a level.
         */
        private static String url(String host, String service, String channelId) {
            return new HttpUrl.Builder().scheme("https").host(host)
                    .addPathSegment(service).addPathSegment("v1").addPathSegment(channelId + ".json")
                    .build().toString();
        }

        @Override
        public Observable<CurrentCondition> getCurrentConditions(String channelId) {
            // A null parse result is filtered out, so the stream completes without an item instead
            // of emitting null.
            return network.getUrl(url(config.getCurrentConditionsHost(), "conditions", channelId))
                    .compose(OkUtil.responseAsType(GSON, CurrentCondition.class))
                    .filter(Objects::nonNull);
        }

        @Override
        public Observable<Alert> getAlertsForChannel(String channelId) {
            // flatMap with Alerts.EXTRACT_ALERTS turns each AlertData into separate Alert items.
            return network.getUrl(url(config.getWeatherAlertsHost(), "alerts", channelId))
                    .compose(OkUtil.responseAsType(AlertData.class))
                    .flatMap(Alerts.EXTRACT_ALERTS);
        }
    }
}
