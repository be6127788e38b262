/*
 * Gson-mapped echo of the request: the app id, the location and a timestamp, read from the
 * "appId", "location" and "timestamp" keys; each getter returns null when its key is absent.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Weather request from our weather service
 */
public class Request {
	@Expose @SerializedName("appId")
	private String appId;

	@Expose @SerializedName("location")
	private WeatherLocation weatherLocation;

	@Expose @SerializedName("timestamp")
	private Timestamp timestamp;

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public String getAppId() {
		return appId;
	}

	public WeatherLocation getLocation() {
		return weatherLocation;
	}
}
