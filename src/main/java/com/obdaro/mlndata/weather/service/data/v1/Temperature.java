/*
 * Gson-mapped temperature holding separate Fahrenheit and Celsius values, either of which may be
 * null, with a helper that picks one by unit system.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.obdaro.mlndata.weather.service.WeatherService;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Contains the temperature information
 */
public class Temperature {


	@Expose @SerializedName("fahrenheit")
	private Double fahrenheit;
	@Expose @SerializedName("celsius")
	private Double celsius;

	public Double getFahrenheitTemp(){
		return fahrenheit;
	}

	public Double getCelsiusTemp(){
		return celsius;
	}

	/**
	 * METRIC gives Celsius; any other unit, null included, gives Fahrenheit.
	 */
	public Double tempForUnit(WeatherService.Units units) {
		return units == WeatherService.Units.METRIC ? getCelsiusTemp() : getFahrenheitTemp();
	}
}
