/*
 * Lets stream loaders get articles from a list of feed paths, together with push info, without
 * knowing which content node supplies them.
 */
package com.obdaro.mlndata.content;

import com.obdaro.mlndata.content.data.PushInfo;

import java.util.List;

/**
 * Names the feeds (paths under the app's feed root) whose articles make up one stream.
 */
public interface FeedPathProvider {
    List<String> getPaths();

    PushInfo getPushInfo();
}
