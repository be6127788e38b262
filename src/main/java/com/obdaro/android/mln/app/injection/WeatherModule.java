/*
 * Builds the app's weather services from settings and holds them for the app's lifetime. create
 * reads each setting with a fallback: a default service config, a null default channel, an empty
 * channel-list URL, and alerts off. The current-weather state is backed by shared preferences and
 * wrapped by ObservableWeatherState. The radar provider is not known at construction and stays
 * null until the loading screen applies a RadarProviderApplier, so getRadarProvider can return
 * null before then.
 */
package com.obdaro.android.mln.app.injection;

import android.content.Context;
import android.location.Location;

import com.google.common.base.Optional;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.loading.AppLoadingActivity;
import com.obdaro.android.mln.application.loading.LoadingResult;
import com.obdaro.android.mln.weather.data.ApplicationWeatherState;
import com.obdaro.android.mln.weather.data.CurrentWeatherState;
import com.obdaro.android.mln.weather.data.ObservableWeatherState;
import com.obdaro.android.mln.weather.radar.RadarProvider;
import com.obdaro.mlndata.channels.weather.WeatherChannelDiscovery;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.SettingRetriever;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.obdaro.mlndata.weather.service.WeatherService;
import com.obdaro.mlndata.weather.service.data.v1.WeatherServiceConfig;

import rx.Observable;

/**
 * The app's weather: the channel state the user chose, the weather service, the channel list, and the radar
 * provider the loading screen picked. Its settings: WEATHER_SERVICE_CONFIG (the service's hosts),
 * WEATHER_CHANNELS_URL (the station's channel list), WEATHER_DEFAULT_CHANNEL (a channel's JSON) and
 * WEATHER_ALERTS_ENABLED.
 */
public class WeatherModule {
    private final CurrentWeatherState state;
    private final WeatherService service;
    private final WeatherChannelDiscovery discovery;
    private final boolean weatherAlertsEnabled;
    /**
     * This is the only mutable field, and it is written only by RadarProviderApplier.
     */
    private RadarProvider radarProvider;

    WeatherModule(CurrentWeatherState state, WeatherService service, WeatherChannelDiscovery discovery,
                  boolean weatherAlertsEnabled) {
        this.state = state;
        this.service = service;
        this.discovery = discovery;
        this.weatherAlertsEnabled = weatherAlertsEnabled;
    }

    public static WeatherModule create(Context context, OkNetwork network, SettingRetriever settings) {
        // When the setting is absent, a default-constructed WeatherServiceConfig is used instead.
        final WeatherServiceConfig config = settings.getSettingForKey("WEATHER_SERVICE_CONFIG",
                OkUtil.mapJsonFromString(WeatherServiceConfig.class)).or(new WeatherServiceConfig());
        // When the setting is absent, the default channel is null, and ApplicationWeatherState
        // receives that null.
        final WeatherContentChannel defaultChannel = settings.getSettingForKey("WEATHER_DEFAULT_CHANNEL",
                OkUtil.mapJsonFromString(WeatherContentChannel.class)).orNull();
        // An empty Optional is passed next to the default channel, and the preferences-backed
        // state is wrapped before anyone reads it.
        final CurrentWeatherState state = ObservableWeatherState.wrap(new ApplicationWeatherState(
                MobileLocalNews.getSharedPreferences(context), Optional.<WeatherContentChannel>absent(), defaultChannel));
        return new WeatherModule(state,
                new WeatherService.Impl(network, config),
                new WeatherChannelDiscovery(network, settings.getSettingForKey("WEATHER_CHANNELS_URL").or("")),
                Boolean.parseBoolean(settings.getSettingForKey("WEATHER_ALERTS_ENABLED").or("false")));
    }

    public CurrentWeatherState getState() {
        return state;
    }

    public WeatherService getService() {
        return service;
    }

    public WeatherChannelDiscovery getDiscovery() {
        return discovery;
    }

    public RadarProvider getRadarProvider() {
        return radarProvider;
    }

    public boolean isWeatherAlertsEnabled() {
        return weatherAlertsEnabled;
    }

    /** The station's weather channels nearest the location first. */
    public Observable<WeatherContentChannel> searchByGeo(Location location, Context context) {
        // Only the location's latitude and longitude reach the discovery lookup.
        return discovery.lookupChannelByGeo(location.getLatitude(), location.getLongitude());
    }

    /** Hands the radar provider the loading screen chose to the module. */
    public static class RadarProviderApplier implements LoadingResult.Applier {
        private final WeatherModule module;
        private final RadarProvider provider;

        public RadarProviderApplier(WeatherModule module, RadarProvider provider) {
            this.module = module;
            this.provider = provider;
        }

        @Override
        public void applyLoadingResult(AppLoadingActivity activity) {
            // A static nested class may write the outer class's private field, and this is the one
            // place radarProvider is set.
            module.radarProvider = provider;
        }
    }
}
