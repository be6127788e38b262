/*
 * Gson model for an icon; only the exposed url field is read.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Icon {
	@Expose @SerializedName("url")
	private String url;

	public String getUrl() {
		return url;
	}
}
