/*
 * Derives a narrower uri from another one. The builder collects an optional article guid and media
 * filter, and the result passes every filter it doesn't override through to the base. asStringUrl
 * rebuilds the text by writing these values into fixed positions of the base's path elements, so
 * the base's string layout decides where they land.
 */
package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

/**
 * A uri narrowed to one article and/or media filter on top of another uri.
 */
public class MlnWrappedUri implements MlnUri {
    private final MlnUri base;
    private final String articleId;
    private final MediaFilter mediaFilter;

    public static Builder from(MlnUri base) {
        return new Builder(base);
    }

    private MlnWrappedUri(MlnUri base, String articleId, MediaFilter mediaFilter) {
        this.base = base;
        this.articleId = articleId;
        this.mediaFilter = mediaFilter;
    }

    /**
     * The base uri's string with the article (and media filter) put in their places: after
     * nav/category/subcategory, or after jump/subcategoryType/type/article.
     */
    @Override
    public String asStringUrl() {
        // Copied into an ArrayList because the ImmutableList from getPathElements can't be padded
        // or changed.
        final List<String> path = new ArrayList<>(MlnUris.getPathElements(URI.create(base.asStringUrl())));
        final boolean jump = MlnJumpUri.ACTION.equals(path.isEmpty() ? null : path.get(0));
        final int articleIndex = jump ? 4 : 3;
        if (articleId != null) {
            set(path, articleIndex, articleId);
            if (jump) {
                set(path, 3, MlnJumpUri.TARGET_LABEL_ARTICLE_GUID);
            }
        }
        if (mediaFilter != null) {
            set(path, articleIndex + 1, mediaFilter.pathElement());
        }
        return MlnUris.getUriPrefix() + Joiner.on('/').join(path);
    }

    private static void set(List<String> path, int index, String value) {
        // Pads with empty strings until the index exists, then overwrites whatever element is
        // there.
        while (path.size() <= index) {
            path.add("");
        }
        path.set(index, value);
    }

    @Override
    public MediaFilter getMediaFilter() {
        // The wrapper's own media filter wins; without one, the base's applies.
        return mediaFilter != null ? mediaFilter : base.getMediaFilter();
    }

    @Override
    public Func1<Category, Boolean> getCategoryFilter() {
        return base.getCategoryFilter();
    }

    @Override
    public Func1<Subcategory, Boolean> getSubcategoryFilter() {
        return base.getSubcategoryFilter();
    }

    @Override
    public Func1<Article, Boolean> getArticleFilter() {
        // With an article id, the base's article filter is replaced, not combined: only the guid
        // match decides.
        return articleId == null ? base.getArticleFilter() : new Func1<Article, Boolean>() {
            @Override
            public Boolean call(Article article) {
                // Objects.equal accepts a null guid, which then never matches the non-null id.
                return Objects.equal(articleId, article.getGuid());
            }
        };
    }

    public static class Builder {
        private final MlnUri base;
        private String articleId;
        private MediaFilter mediaFilter;

        public Builder(MlnUri base) {
            this.base = base;
        }

        public Builder withArticle(String articleId) {
            this.articleId = articleId;
            return this;
        }

        public Builder withMedia(MediaFilter mediaFilter) {
            this.mediaFilter = mediaFilter;
            return this;
        }

        public MlnWrappedUri build() {
            return new MlnWrappedUri(base, articleId, mediaFilter);
        }
    }
}
