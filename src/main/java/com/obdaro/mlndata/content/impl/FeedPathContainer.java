/*
 * Pairs a push payload with the feed paths to load, handing both back unchanged through the
 * FeedPathProvider getters.
 */
package com.obdaro.mlndata.content.impl;

import com.obdaro.mlndata.content.FeedPathProvider;
import com.obdaro.mlndata.content.data.PushInfo;

import java.util.List;

public class FeedPathContainer implements FeedPathProvider {
    private final PushInfo pushInfo;
    private final List<String> paths;

    public FeedPathContainer(PushInfo pushInfo, List<String> paths) {
        this.pushInfo = pushInfo;
        // The list is kept by reference, so later changes to the caller's list show through
        // getPaths.
        this.paths = paths;
    }

    @Override
    public List<String> getPaths() {
        return paths;
    }

    @Override
    public PushInfo getPushInfo() {
        return pushInfo;
    }
}
