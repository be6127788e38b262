/*
 * Records whether the user is subscribed to one push channel, keyed by channel id and type, and
 * maps it to and from JSON. from takes a snapshot of any PushChannel, and subscribe returns a copy
 * with the flag changed, so instances stay immutable. The adapter reads either an explicit
 * subscription flag or a nested config, and always writes the flat form.
 */
package com.obdaro.mlndata.channels.users;

import com.obdaro.mlndata.channels.PushChannel;
import com.obdaro.mlndata.content.ChannelType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.reflect.TypeToken;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.List;

public class UserChannel {
  public static final Type LIST_TYPE = new TypeToken<List<UserChannel>>() {
  }.getType();
  public final String channelId;
  public final ChannelType channelType;
  public final boolean isUserSubscribed;


  public static UserChannel from(PushChannel channel, boolean isSubscribed) {
    return new UserChannel(channel.getId(), channel.getType(), isSubscribed);
  }

  public UserChannel(String channelId, ChannelType channelType, boolean isUserSubscribed) {
    this.channelId = channelId;
    this.channelType = channelType;
    this.isUserSubscribed = isUserSubscribed;
  }

  public UserChannel subscribe(boolean subscribed) {
    return new UserChannel(channelId, channelType, subscribed);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("channelId", channelId)
        .add("type", channelType.name())
        .add("isUserSubscribed", isUserSubscribed)
        .toString();
  }

  @Override
  public int hashCode() {
    // The subscription flag is left out of both hashCode and equals, so a subscribed and an
    // unsubscribed entry for the same channel are equal, and a set holds at most one of them.
    return Objects.hashCode(channelId, channelType);
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof UserChannel)) {
      return false;
    }
    final UserChannel that = (UserChannel) o;
    return Objects.equal(channelId, that.channelId)
        && Objects.equal(channelType, that.channelType);
  }

  public static class GsonAdapter implements JsonDeserializer<UserChannel>,
        JsonSerializer<UserChannel> {

    @Override
    public UserChannel deserialize(JsonElement element, Type type,
                                   JsonDeserializationContext context) throws JsonParseException {
      final Data data = context.deserialize(element, Data.class);
      if (data.channelId == null) {
        throw new JsonParseException("UserChannel.Data channelId can not be null");
      }
      final boolean isSubscribed;
      // An explicit isUserSubscribed wins, even when false; otherwise the nested config's
      // isUserPush decides, and a missing config means not subscribed.
      if (data.isUserSubscribed != null) {
        isSubscribed = data.isUserSubscribed;
      } else {
        isSubscribed = data.config != null && data.config.isUserPush();
      }
      // The type string goes to ChannelType.parse exactly as read, including when it is absent.
      return new UserChannel(data.channelId, ChannelType.parse(data.channelType), isSubscribed);
    }

    @Override
    public JsonElement serialize(UserChannel userChannel, Type type,
                                 JsonSerializationContext context) {
      final JsonObject object = new JsonObject();
      object.addProperty("channelId", userChannel.channelId);
      // Writes contentType as the type's string form and always writes isUserSubscribed, so a
      // reread object takes the explicit-flag path and never consults config.
      object.addProperty("channelType", userChannel.channelType.contentType);
      object.addProperty("isUserSubscribed", userChannel.isUserSubscribed);
      return object;
    }
  }

  private static class Data {
    @Expose
    public String channelId;
    @Expose
    public String channelType;
    @Expose
    public Boolean isUserSubscribed;
    @Expose
    public UserChannelConfig config;
  }
}
