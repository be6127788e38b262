/*
 * Immutable app and device version details that go out as the vpd part of a subscription request;
 * each field is marked Expose, so the shared Gson writes it.
 */
package com.obdaro.mlndata.push.data.v2;

import com.google.gson.annotations.Expose;

public class AppVpd {
	@Expose
	public final String appRelease;
	@Expose
	public final String deviceType;
	@Expose
	public final String androidApi;
	@Expose
	public final String androidRelease;

	public AppVpd(String appRelease, String deviceType, String androidApi, String androidRelease) {
		this.appRelease = appRelease;
		this.deviceType = deviceType;
		this.androidApi = androidApi;
		this.androidRelease = androidRelease;
	}
}
