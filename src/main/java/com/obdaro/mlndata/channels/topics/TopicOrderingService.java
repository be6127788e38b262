/*
 * Fetches a server-side ordering of topic ids for one app. from reads the audience config and app
 * id from settings and builds an Impl, or returns null if either is missing; the constructor
 * checks the app id and fixes the feed URL once. getOrdering downloads that URL, parses a JSON
 * array of entries and emits their ids in server order.
 */
package com.obdaro.mlndata.channels.topics;

import com.obdaro.mlndata.content.SettingRetriever;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Closeables;
import com.google.common.reflect.TypeToken;
import com.google.gson.annotations.Expose;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.HttpUrl;

import rx.Single;
import rx.functions.Func1;

public interface TopicOrderingService {
  Single<List<String>> getOrdering();

  public static class Impl implements TopicOrderingService {
    private static final Func1<Reader, List<String>> TO_RESULT_LIST = new Func1<Reader, List<String>>() {
      @Override
      public List<String> call(Reader in) {
        final List<OrderingData> cached;
        try {
          // The finally block closes the reader even when parsing throws, so a bad payload still
          // releases the response stream.
          cached = OkUtil.gson().fromJson(in, OrderingData.LIST_TYPE);
        } finally {
          Closeables.closeQuietly(in);
        }
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        // A JSON null body parses to null and gives an empty list; entries without an id are
        // skipped.
        if (cached != null) {
          for (final OrderingData data : cached) {
            if (data.id != null) {
              builder.add(data.id);
            }
          }
        }
        return builder.build();
      }
    };
    private final OkNetwork network;
    private final HttpUrl serviceUrl;

    public Impl(OkNetwork network, String orderDomain, String appId) {
      this.network = network;
      // Accepted ids are four characters that parse to a number above 1000: "1001" passes, "0999"
      // parses to 999 and is rejected, and "12a4" fails to parse. The range exception thrown
      // inside the try is not a NumberFormatException, so it passes the catch unchanged.
      if (appId.length() != 4) {
        throw new IllegalArgumentException("AppId should be 4 digits " + appId);
      }
      try {
        final int appIdNum = Integer.parseInt(appId);
        if (appIdNum <= 1000) {
          throw new IllegalArgumentException("AppId must be greater than 1000 " + appId);
        }
      } catch (NumberFormatException e) {
        throw new IllegalArgumentException("AppId isn't a valid number " + appId);
      }

      // The path is feeds, then app_ followed by the id, then push-audience/order.json, over https
      // on the configured host.
      serviceUrl = new HttpUrl.Builder()
          .scheme("https")
          .host(orderDomain)
          .addPathSegment("feeds")
          .addPathSegment("app_" + appId)
          .addPathSegments("push-audience/order.json")
          .build();
    }


    public static TopicOrderingService from(OkNetwork network, SettingRetriever settings) {

      final AudienceConfig config = settings.getSettingForKey("PUSH_AUDIENCE_CONFIG_OBJECT",
          OkUtil.mapJsonFromString(AudienceConfig.class)).orNull();
      final String appId = settings.getSettingForKey("id").orNull();
      if (config == null || appId == null) {
        return null;
      } else {
        return new Impl(network, config.orderDomain, appId);
      }
    }

    @Override
    public Single<List<String>> getOrdering() {
      return network.getUrl(serviceUrl.toString())
          .compose(OkNetwork.AS_READER)
          .map(TO_RESULT_LIST)
          .toSingle();
    }

    private static class OrderingData {
      static final Type LIST_TYPE = new TypeToken<List<OrderingData>>() {
      }.getType();
      @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
      @Expose
      public int subscriptionCount;
      @Expose
      public String id;
    }

    public static class AudienceConfig {
      @Expose
      public String orderDomain;

    }
  }
}
