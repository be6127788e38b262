/*
 * Keeps the weather screen's current choices: which channel the user picked, the channel resolved
 * from location, the default channel and the temperature unit. The picked channel ID and the unit
 * are read from SharedPreferences in the constructor and written back on each change, so they
 * survive restarts, while the resolved location channel lives only in memory. An absent picked ID
 * means the resolved location channel is meant to be active.
 */
package com.obdaro.android.mln.weather.data;

import android.content.SharedPreferences;

import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.weather.service.WeatherService;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import timber.log.Timber;

public class ApplicationWeatherState implements CurrentWeatherState {

    public static final String TAG = ApplicationWeatherState.class.getSimpleName();
    private static final String PREFS_CURRENT_CHANNEL = TAG+".PREFS_CURRENT_CHANNEL";
    private static final String PREFS_TEMPERATURE_UNITS = TAG + ".PREFS_TEMPERATURE_UNITS";

    private final SharedPreferences prefs;

    private Optional<String> activeChannelId = Optional.absent();
    private Optional<WeatherContentChannel> resolvedLocationChannel ;
    private WeatherContentChannel defaultWxChannel;
    private WeatherService.Units units;

    public ApplicationWeatherState(SharedPreferences prefs, Optional<WeatherContentChannel> resolved, WeatherContentChannel defaultWx){
        this.prefs = prefs;
        String activeChan = prefs.getString(PREFS_CURRENT_CHANNEL, null);
        activeChannelId = Optional.fromNullable(activeChan);
        resolvedLocationChannel = resolved;
        // A null default channel fails construction with a NullPointerException carrying this
        // message.
        defaultWxChannel = Preconditions.checkNotNull(defaultWx,"Default weather channel cannot be null");
        // Defaults to IMPERIAL when nothing is stored; a stored string that is not a constant name
        // makes valueOf throw IllegalArgumentException.
        units = WeatherService.Units.valueOf(prefs.getString(PREFS_TEMPERATURE_UNITS, WeatherService.Units.IMPERIAL.name()));
    }

    @Override
    public Optional<String> getUserActivatedChannelId() {
        return activeChannelId;
    }

    @Override
    public Optional<WeatherContentChannel> getResolvedLocationChannel(){
       return resolvedLocationChannel;
    }

    @Override
    public void setResolvedLocationChannel(WeatherContentChannel channel) {
        // Must be called on the main thread; a null channel is stored as absent.
        com.obdaro.android.tools.data.Preconditions.checkOnMainThread();
        Timber.i("ResolvedLocationChannel being set to %s", channel);
        resolvedLocationChannel = Optional.fromNullable(channel);
    }

    /**
     * @return the unit to be displayed for this user
     */
    @Override
    public WeatherService.Units getTemperatureUnit(){
        return units;
    }
    @Override
    public WeatherContentChannel getDefaultChannel(){
        return defaultWxChannel;
    }

    @Override
    public void activateResolvedLocationChannel(){
        activeChannelId=Optional.absent();
        // apply writes the preference asynchronously, while the in-memory field above changes at
        // once.
        prefs.edit().remove(PREFS_CURRENT_CHANNEL).apply();
    }

    @Override
    public void setChannelToActive(WeatherContentChannel request){
        // request must be non-null; its ID replaces any earlier pick both in memory and in
        // preferences.
        activeChannelId = Optional.of(request.getId());
        prefs.edit().putString(PREFS_CURRENT_CHANNEL,request.getId()).apply();
    }
    @Override
    public void setTemperatureUnit(WeatherService.Units units){
        this.units = units;
        prefs.edit().putString(PREFS_TEMPERATURE_UNITS, units.toString()).apply();
    }

}
