/*
 * Declares retrieval of the category list and of Observable article streams for a feed path
 * provider, with overloads taking a cache policy or currently held articles.
 */
package com.obdaro.mlndata.content;

import com.obdaro.mlndata.content.warden.ContentWarden;

import java.util.List;

import rx.Observable;

public interface ContentRetriever {
    List<Category> getCategories();

    Observable<Article> getContent(FeedPathProvider provider);

    Observable<Article> getContent(FeedPathProvider provider, ContentWarden.CachePolicy cachePolicy);

    Observable<Article> getContentIfNewer(FeedPathProvider provider, Iterable<Article> currentArticles);
}
