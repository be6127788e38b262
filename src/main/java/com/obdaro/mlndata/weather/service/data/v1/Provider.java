/*
 * Gson-mapped name and logo of the data provider, read from the "name" and "logo" keys and
 * returned as parsed strings.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The provider of our weather condition data
 */
public class Provider {

	@Expose @SerializedName("name")
	private String name;

	@Expose @SerializedName("logo")
	private String logo;

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

}
