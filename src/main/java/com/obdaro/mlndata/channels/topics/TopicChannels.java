/*
 * Builds topic channels from the content tree: a subcategory becomes a topic only when its push
 * info says TOPIC and carries a channel id. fromContent gathers those into an immutable list in
 * category order, then subcategory order.
 */
package com.obdaro.mlndata.channels.topics;

import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.ChannelType;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.data.PushInfo;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.google.common.collect.ImmutableList;

import java.util.List;

public enum TopicChannels {
  ;

  /**
   * Returns null when push info is missing, the type isn't TOPIC, or the channel id is null; the
   * content URI addresses the subcategory by its parent's id and its own id.
   */
  public static TopicChannel fromSubcategory(Subcategory subcategory) {
    final PushInfo pushInfo = subcategory.getPushInfo();
    if (pushInfo != null) {
      final String channelId = pushInfo.getChannelId();
      if ((pushInfo.getChannelType() == ChannelType.TOPIC && channelId != null)) {
        return new TopicChannel(channelId, subcategory.getName(), subcategory.getDefaultImage(),
            new MlnNavUri(subcategory.getParent().getId(), subcategory.getId()));
      }
    }
    return null;
  }
  public static List<TopicChannel> fromContent(ContentRetriever retriever) {
    final ImmutableList.Builder<TopicChannel> builder = ImmutableList.builder();
    for (Category category : retriever.getCategories()) {
      for (Subcategory subcategory : category.getSubcategories()) {
        final TopicChannel channel = fromSubcategory(subcategory);
        if (channel != null) {
          builder.add(channel);
        }
      }
    }
    return builder.build();
  }


}
