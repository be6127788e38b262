/*
 * Shared equality, hashing and debug text for PushChannel implementations. Equality compares id
 * and type while hashing uses only the id, so equal channels always hash alike.
 */
package com.obdaro.mlndata.channels.utils;

import com.obdaro.mlndata.channels.PushChannel;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public enum PushChannels {
  ;

  public static MoreObjects.ToStringHelper toStringHelper(PushChannel channel) {
    final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(channel)
        .add("channelId", channel.getId())
        .add("name", channel.getName())
        .add("type", channel.getType())
        .add("pushEnabled", channel.isPushEnabled());
    // The checks are independent, so a channel implementing several sub-interfaces gets every
    // matching set of fields.
    if (channel instanceof PushChannel.Content) {
      helper.add("feed", ((PushChannel.Content) channel).getChannelFeed());
    }
    if (channel instanceof PushChannel.Topic) {
      final MlnUri uri = ((PushChannel.Topic) channel).contentUri();
      // A null URI is written as the text null instead of calling asStringUrl on it.
      helper.add("contentUri", uri != null ? uri.asStringUrl() : "null");
    }
    if (channel instanceof PushChannel.Location) {
      final PushChannel.Location loc = (PushChannel.Location) channel;
      helper.add("lat", loc.getLatitude())
          .add("long", loc.getLongitude());
    }
    return helper;
  }

  public static int hashCode(PushChannel channel) {
    return channel.getId().hashCode();
  }

  public static boolean areEqual(PushChannel o1, PushChannel o2) {
    // A null argument on either side gives false rather than an exception.
    return o1 != null && o2 != null
        && Objects.equal(o1.getId(), o2.getId())
        && Objects.equal(o1.getType(), o2.getType());
  }
}
