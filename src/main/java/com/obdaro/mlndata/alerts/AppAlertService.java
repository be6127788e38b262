/*
 * Fetches the app-wide alert feed and turns each article still on display into a ContentAlert.
 * getAlerts requests the URL, parses the body as a Feed, flattens its articles, wraps each one and
 * drops those whose end time has passed.
 */
package com.obdaro.mlndata.alerts;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.google.gson.annotations.Expose;

import org.threeten.bp.ZonedDateTime;

import java.util.List;

import rx.Observable;

/**
 * The app-wide alerts (the live tile) at the LIVE_TILE_URL setting, a feed like the content
 * service's ({"articles": [...]}); none when the setting is absent.
 */
public class AppAlertService {
    private final OkNetwork network;
    private final String url;

    public AppAlertService(OkNetwork network, String url) {
        this.network = network;
        this.url = url;
    }

    public Observable<ContentAlert> getAlerts() {
        // When no URL is configured the result is an empty stream, and no request is made.
        if (url == null) {
            return Observable.empty();
        }
        // Taken once, when getAlerts is called rather than when the request runs, so every article
        // of one fetch is judged against the same instant.
        final ZonedDateTime now = ZonedDateTime.now();
        return network.getUrl(url)
                .compose(OkUtil.responseAsType(Feed.class))
                .concatMap(feed -> feed.articles != null ? Observable.from(feed.articles) : Observable.<Article>empty())
                .map(ContentAlert::new)
                .filter(alert -> alert.isDisplayable(now));
    }

    private static class Feed {
        @Expose
        List<Article> articles;
    }
}
