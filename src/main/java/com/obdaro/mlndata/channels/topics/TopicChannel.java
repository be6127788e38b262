/*
 * Models a push topic as an immutable PushChannel.Topic holding an id, display name, image URL and
 * content URI, and converts it to and from JSON through a Gson adapter. Equality, hashing and
 * toString go through PushChannels, so two topics match on id and type alone. The adapter writes
 * only id, name and image URL, so a topic read back from JSON has a null content URI.
 */
package com.obdaro.mlndata.channels.topics;

import com.obdaro.mlndata.channels.PushChannel;
import com.obdaro.mlndata.channels.utils.PushChannels;
import com.obdaro.mlndata.content.ChannelType;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.google.common.reflect.TypeToken;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.List;

public class TopicChannel implements PushChannel.Topic {
  /**
   * Gson needs this reified list type to read or write a whole list of topics, because a plain
   * class literal loses the element type.
   */
  public static final Type LIST_TYPE = new TypeToken<List<TopicChannel>>() {
  }.getType();
  private final String topicId;
  private final String name;
  private final String imageUrl;
  private final MlnUri contentUri;

  public TopicChannel(String topicId, String name, String imageUrl, MlnUri contentUri) {
    this.topicId = topicId;
    this.name = name;
    this.imageUrl = imageUrl;
    this.contentUri = contentUri;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  @Override
  public ChannelType getType() {
    return ChannelType.TOPIC;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getId() {
    return topicId;
  }

  @Override
  public MlnUri contentUri() {
    return contentUri;
  }

  @Override
  public boolean equals(Object o) {
    // Name, image and content URI are ignored here; only id and type are compared, which fits
    // hashCode using the id.
    return o != null && o instanceof TopicChannel && PushChannels.areEqual(this, (TopicChannel) o);
  }

  @Override
  public int hashCode() {
    return PushChannels.hashCode(this);
  }

  @Override
  public String toString() {
    return PushChannels.toStringHelper(this).toString();
  }

  @Override
  public boolean isPushEnabled() {
    return true;
  }

  public static class GsonAdapter
      implements JsonDeserializer<TopicChannel>, JsonSerializer<TopicChannel> {
    @Override
    public TopicChannel deserialize(JsonElement element, Type type,
        JsonDeserializationContext context) throws JsonParseException {
      Data data = context.deserialize(element, Data.class);
      // The id is required because equality and hashing depend on it; name and image may be null.
      if (data.topicId == null) {
        throw new JsonParseException("TopicChannel requires non-null topicId");
      }
      return new TopicChannel(data.topicId, data.name, data.imageUrl, null);
    }

    @Override
    public JsonElement serialize(TopicChannel channel, Type type,
        JsonSerializationContext context) {
      // Serializing the Data holder uses Gson's reflective handling of Data instead of calling
      // this adapter again, and leaves the content URI out.
      return context.serialize(new Data(channel.topicId, channel.name, channel.imageUrl));
    }

    private static class Data {
      @Expose
      public String topicId;
      @Expose
      public String name;
      @Expose
      public String imageUrl;

      public Data(String topicId, String name, String imageUrl) {
        this.topicId = topicId;
        this.name = name;
        this.imageUrl = imageUrl;
      }
    }
  }
}
