/*
 * JSON body of a push subscription request, built once per call and serialized with the Gson that
 * handles only Expose fields. Its nested types describe the device, the app key and the chosen
 * topics and channels.
 */
package com.obdaro.mlndata.push.data.v2;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class PushSubscriptionRequestData {
	/**
	 * Milliseconds since the epoch, taken when the request is built.
	 */
	@Expose public final long timestamp;
	@Expose public final DeviceInfo device;
	@Expose public final AppInfo app;
	@Expose public final SubscriptionInfo subscriptions;
	@Expose public final AppVpd vpd;

	public PushSubscriptionRequestData(long timestamp, DeviceInfo device, AppInfo app, SubscriptionInfo subscriptions, AppVpd vpd) {
		this.timestamp = timestamp;
		this.device = device;
		this.app = app;
		this.subscriptions = subscriptions;
		this.vpd = vpd;
	}

	public static class DeviceInfo {
		@Expose public final String platform;
		@Expose public final String uuid;
		@Expose public final String token;

		/**
		 * The platform is always "GCM"; the android_id argument is sent as the uuid field.
		 */
		public DeviceInfo(String android_id, String token) {
			this.platform = "GCM";
			this.uuid = android_id;
			this.token = token;
		}
	}

	public static class AppInfo {
		@Expose public final String key;

		public AppInfo(final String key) {
			this.key = key;
		}
	}

	public static class SubscriptionInfo {
		@Expose public final boolean enabled;
		/**
		 * Maps a topic name to whether the device is subscribed to it; channels work the same way.
		 */
		@Expose public final Map<String, Boolean> topics;
		@Expose public final Map<String, Boolean> channels;

		public SubscriptionInfo(boolean enabled, Map<String, Boolean> topics, Map<String, Boolean> channels) {
			this.enabled = enabled;
			this.topics = topics;
			this.channels = channels;
		}
	}
}
