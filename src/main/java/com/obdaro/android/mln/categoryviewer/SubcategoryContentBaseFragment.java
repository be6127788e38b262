/*
 * Owns at most one content subscription at a time: each load cancels the one before, and
 * destroying the view cancels the last, so results reach the subclass only while its view exists.
 * A success replaces the article list and calls onContentUpdated; a failure is logged and calls
 * onContentUpdateError.
 */
package com.obdaro.android.mln.categoryviewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.warden.ContentWarden;

import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * A tab showing its subcategory's articles: they are fetched once its view exists, and again on
 * {@link #loadContent}; the outcome arrives on the main thread.
 */
public abstract class SubcategoryContentBaseFragment extends SubcategoryBaseFragment {
    /**
     * Empty, never null, before the first load completes.
     */
    private List<Article> contentArticles = Collections.emptyList();
    private Subscription contentSubscription;

    public List<Article> getContentArticles() {
        return contentArticles;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load prefers cached content.
        loadContent(ContentWarden.CachePolicy.CACHE_FIRST);
    }

    protected void loadContent(ContentWarden.CachePolicy cachePolicy) {
        if (contentSubscription != null) {
            // Cancelled so an older, slower load cannot overwrite a newer result.
            contentSubscription.unsubscribe();
        }
        // toList gathers the stream into one list, so the subclass is told once per load, after
        // the stream completes.
        contentSubscription = MobileLocalNews.getContentRetriever().getContent(getSubcategory(), cachePolicy)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(articles -> {
                    contentArticles = articles;
                    onContentUpdated();
                }, error -> {
                    Timber.w(error, "%s: unable to load subcategory %s", getLoggingTag(), getSubcategoryId());
                    onContentUpdateError();
                });
    }

    @Override
    public void onDestroyView() {
        if (contentSubscription != null) {
            contentSubscription.unsubscribe();
            // Cleared so a later loadContent has nothing stale to cancel.
            contentSubscription = null;
        }
        super.onDestroyView();
    }

    /** The articles in {@link #getContentArticles()} are new. */
    public abstract void onContentUpdated();

    public abstract void onContentUpdateError();

    /** @return true when the tab consumed the back press */
    public boolean backPressed() {
        // By default the press is not consumed and the activity handles it.
        return false;
    }
}
