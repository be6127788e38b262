/*
 * Builds the alert list for a content uri. It loads the articles of the uri through MlnUris and
 * keeps those whose push channel the user follows. It wraps each one as a ContentAlert and, when
 * displayableOnly is set, drops those whose display time has ended. Following is read from the
 * PushManager's topic and weather managers lazily, as each article passes the filter.
 */
package com.obdaro.mlndata.alerts;

import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.PushManager;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.data.PushInfo;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.content.uri.MlnUris;

import org.threeten.bp.ZonedDateTime;

import rx.Observable;

/**
 * The alerts among the articles a uri names (e.g. the push subcategory): those from the main topic
 * or a channel the user is subscribed to; with displayableOnly, those whose display has not ended.
 */
public class ContentAlertService {
    private final ContentRetriever retriever;
    private final PushManager pushManager;
    private final boolean displayableOnly;

    public ContentAlertService(ContentRetriever retriever, PushManager pushManager, boolean displayableOnly) {
        this.retriever = retriever;
        this.pushManager = pushManager;
        this.displayableOnly = displayableOnly;
    }

    public Observable<ContentAlert> getAlerts(MlnUri uri) {
        // Captured once per call, so every article is compared with the same instant.
        final ZonedDateTime now = ZonedDateTime.now();
        return MlnUris.getArticle(retriever, uri)
                .filter(article -> isFollowed(article.getPushInfo()))
                .map(ContentAlert::new)
                .filter(alert -> !displayableOnly || alert.isDisplayable(now));
    }

    private boolean isFollowed(PushInfo pushInfo) {
        // Articles with no push data, or no channel id, never count as alerts.
        if (pushInfo == null || pushInfo.getChannelId() == null) {
            return false;
        }
        final String id = pushInfo.getChannelId();
        // The main topic counts as followed without any subscription. Any other channel must be
        // tracked and subscribed in either the topic manager or the weather manager.
        return PushManager.isMainTopic(id) || isSubscribed(pushManager.getTopicManager(), id)
                || isSubscribed(pushManager.getWeatherManager(), id);
    }

    private static boolean isSubscribed(ChannelManager<?> manager, String id) {
        // isSubscribed is asked only about channels the manager tracks.
        return manager.isTrackingChannel(id) && manager.isSubscribed(id);
    }
}
