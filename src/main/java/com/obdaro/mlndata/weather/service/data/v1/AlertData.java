package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Structure that contains Alert based data that is returned from the MlnData service.
 */
@SuppressWarnings("unused")
public class AlertData {

	/**
	 * Location and timestamp stay null when the response omits them.
	 */
	@Expose
	@SerializedName("location") private WeatherLocation location;

	@Expose
	@SerializedName("timestamp") private Timestamp timestamp;

	/**
	 * Starts as an empty list so a response without "alerts" still gives an empty, non-null list.
	 */
	@Expose
	@SerializedName("alerts") private List<Alert> alerts = new ArrayList<Alert>();

	public WeatherLocation getLocation() {
		return location;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public List<Alert> getAlerts() {
		return alerts;
	}

}
