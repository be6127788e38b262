/*
 * Gson-mapped sunrise and sunset times, read from the "rise" and "set" keys; either is null when
 * absent.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Daylight {

	@Expose @SerializedName("rise")
	private Timestamp rise;

	@Expose @SerializedName("set")
	private Timestamp set;

	public Timestamp getSunrise() {
		return rise;
	}

	public Timestamp getSunset() {
		return set;
	}

}
