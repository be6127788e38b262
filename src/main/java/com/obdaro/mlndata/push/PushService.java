/*
 * Sends the device's push subscription choices to a remote token service as JSON and reports only
 * success or failure. Impl fixes the device, app and version details at construction, then each
 * setSubscriptions call adds a timestamp and the topic and channel maps, serializes them with the
 * shared Gson and posts them. NO_OP gives callers an implementation that never touches the
 * network.
 */
package com.obdaro.mlndata.push;

import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.obdaro.mlndata.push.data.v2.AppVpd;
import com.obdaro.mlndata.push.data.v2.PushResponse;
import com.obdaro.mlndata.push.data.v2.PushSubscriptionRequestData;
import com.obdaro.mlndata.push.data.v2.PushSubscriptionRequestData.AppInfo;
import com.obdaro.mlndata.push.data.v2.PushSubscriptionRequestData.DeviceInfo;
import com.obdaro.mlndata.push.data.v2.PushSubscriptionRequestData.SubscriptionInfo;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Completable;
import rx.functions.Func1;

public interface PushService {

	Completable setSubscriptions(boolean enabled, Map<String, Boolean> newTopics, Map<String, Boolean> newChannels);

	/**
	 * Completes at once, so callers can run with push disabled without checking for null.
	 */
	PushService NO_OP = new PushService() {
		@Override
		public Completable setSubscriptions(boolean enabled, Map<String, Boolean> newTopics, Map<String, Boolean> newChannels) {
			return Completable.complete();
		}
	};

	class Impl implements PushService {

		private final HttpUrl serviceUrl;
		private final OkNetwork network;
		private final DeviceInfo deviceInfo;
		private final AppInfo appInfo;
		private final AppVpd vpd;

		/**
		 * For example, appId "42" gives the app key "MLN-42".
		 */
		private static final String APP_ID_FORMAT = "MLN-%s";
		private static final String MAIN_TOPIC = "main-topic";

		public Impl(OkNetwork network, String domain, String appId, String token, String android_id, AppVpd vpd) {
			this.network = network;
			this.deviceInfo = new DeviceInfo(android_id, token);
			this.appInfo = new AppInfo(String.format(Locale.US, APP_ID_FORMAT, appId));
			this.vpd = vpd;
			this.serviceUrl = new HttpUrl.Builder()
					.scheme("https")
					.host(domain)
					.addPathSegments("ncm.push.tokensservice.Tokens/Subscribe")
					.build();
		}

		@Override
		public Completable setSubscriptions(boolean enabled, Map<String, Boolean> newTopics, Map<String, Boolean> newChannels) {
			// Copying leaves the caller's map unchanged; the main topic is then forced to true, so
			// {"news": true, "main-topic": false} is sent as {"news": true, "main-topic": true}.
			final Map<String, Boolean> topics = new HashMap<>(newTopics);
			topics.put(MAIN_TOPIC, true);
			final PushSubscriptionRequestData data = new PushSubscriptionRequestData(
					System.currentTimeMillis(),
					deviceInfo,
					appInfo,
					new SubscriptionInfo(
							enabled,
							ImmutableMap.copyOf(topics),
							ImmutableMap.copyOf(newChannels)
					),
					vpd
			);
			final String json = OkUtil.gson().toJson(data);
			final Request request = new Request.Builder()
					.url(serviceUrl)
					.addHeader("Authorization", "Bearer YOUR_API_TOKEN")
					.post(RequestBody.create(MediaType.parse("application/json"), json))
					.build();
			// The parsed PushResponse is discarded by toCompletable, so subscribers only see
			// completion or the error.
			return network.execute(request).map(new Func1<Response, PushResponse>() {
				@Override
				public PushResponse call(Response response) {
					// A non-success status becomes an error on the Completable, carrying the HTTP
					// status message.
					if (!response.isSuccessful()) {
						throw new SubscriptionException(response.message());
					}
					final PushResponse pushResponse = OkUtil.gson().fromJson(response.body().charStream(), PushResponse.class);
					response.body().close();
					return pushResponse;
				}
			}).toCompletable();
		}
	}

	/**
	 * Unchecked so that it can be thrown from inside the Func1 mapping.
	 */
	class SubscriptionException extends RuntimeException {
		public SubscriptionException(String message) {
			super(message);
		}

		public SubscriptionException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
