/*
 * Reply from the subscription service: an app key and one entry per platform. Fields are marked
 * Expose so the shared Gson fills them.
 */
package com.obdaro.mlndata.push.data.v2;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PushResponse {
	@Expose public String appKey;
	@Expose public List<PlatformInfo> platforms;

	public PushResponse(String appKey, List<PlatformInfo> platforms) {
		this.appKey = appKey;
		this.platforms = platforms;
	}

	/**
	 * One platform's result within the reply, with four string fields that Gson fills from the
	 * JSON.
	 */
	public static class PlatformInfo {
		@Expose public String action;
		@Expose public String name;
		@Expose public String platformApplicationArn;
		@Expose public String requestId;

		public PlatformInfo(String action, String name, String platformApplicationArn, String requestId) {
			this.action = action;
			this.name = name;
			this.platformApplicationArn = platformApplicationArn;
			this.requestId = requestId;
		}
	}
}
