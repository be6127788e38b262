/*
 * Gson-mapped speed given in both miles and kilometres per hour; each value is parsed separately,
 * not converted from the other.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Speed {
	@Expose @SerializedName("mph")
	private Double mph;

	@Expose @SerializedName("kmh")
	private Double kmh;

	public Double getSpeedMph() {
		return mph;
	}

	public Double getSpeedKmh() {
		return kmh;
	}
}
