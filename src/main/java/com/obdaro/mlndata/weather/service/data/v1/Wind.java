/*
 * Gson-mapped wind: a direction string from "dir" and a Speed from "speed", each null when absent.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wind {

	@Expose @SerializedName("dir")
	private String dir;

	@Expose @SerializedName("speed")
	private Speed speed;

	public Speed getSpeed() {
		return speed;
	}

	public String getDirection() {
		return dir;
	}

}
