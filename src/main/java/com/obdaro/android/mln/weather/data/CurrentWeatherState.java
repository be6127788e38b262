package com.obdaro.android.mln.weather.data;

import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.weather.service.WeatherService;
import com.google.common.base.Optional;

/**
 * Which weather channel and units to show; an absent user channel means the resolved location
 * channel is shown.
 */
public interface CurrentWeatherState {
    /**
     * Sets the active channel back to the location forecast
     */
    void activateResolvedLocationChannel();

    /**
     * @param request the channel request which is the currently active one
     */
    void setChannelToActive(WeatherContentChannel request);


    /**
     * @return The channel Displayed to the user by default
     */
    WeatherContentChannel getDefaultChannel();


    /**
     * @param units the units which all weather info should be displayed in
     */
    void setTemperatureUnit(WeatherService.Units units);

    /**
     *
     * @return The content channel which is currently being shown to the user, if they did not make a selection
     */
    Optional<WeatherContentChannel> getResolvedLocationChannel();

    /**
     * Replaces the channel found from the user's location; null clears it.
     */
    void setResolvedLocationChannel(WeatherContentChannel channel);

    /**
     * @return The id of the channel currently selected by the user
     */
    Optional<String> getUserActivatedChannelId();

    /**
     * @return the unit to be displayed for this user
     */
    WeatherService.Units getTemperatureUnit();
}
