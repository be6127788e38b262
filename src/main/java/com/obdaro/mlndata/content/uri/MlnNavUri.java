/*
 * Represents a navigation link down a fixed hierarchy: category id, then subcategory id, then
 * article GUID, then a media filter. parseUri reads these from path elements in order, and
 * asStringUrl writes a level only when all levels above it are set. The getters build Func1
 * predicates that match each level by id, or return null for a level that is absent.
 */
package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.net.URI;

import rx.functions.Func1;

public class MlnNavUri implements MlnUri {
    public static final String ACTION = "nav";

    /**
     * Only the action segment is checked, and checkArgument throws IllegalArgumentException with
     * no message when it is not "nav". Missing later segments become null and segments past the
     * fifth are ignored, e.g. nav/c1/s2 gives category c1, subcategory s2, no article, and the
     * filter parsed from a null element.
     */
    public static MlnNavUri parseUri(String stringUri) {
        final URI uri = URI.create(stringUri);
        final ImmutableList<String> pathElements = MlnUris.getPathElements(uri);
        final String action = Iterables.get(pathElements, 0, null);
        Preconditions.checkArgument(action != null && ACTION.equals(action));
        final String categoryId = Iterables.get(pathElements, 1, null);
        final String subcategoryId = Iterables.get(pathElements, 2, null);
        final String articleId = Iterables.get(pathElements, 3, null);
        final String mediaFilterElement = Iterables.get(pathElements, 4, null);
        return new MlnNavUri(categoryId, subcategoryId, articleId, MlnUris.parseMediaFilter(mediaFilterElement));
    }

    private final String categoryId;
    private final String subcategoryId;
    private final String articleId;
    private final MediaFilter mediaFilter;

    /**
     * The constructors chain down to the four-argument form and leave the unset trailing parts
     * null. This form writes as just prefix + "nav/".
     */
    public MlnNavUri() {
        this(null, null, null);
    }

    public MlnNavUri(String categoryId) {
        this(categoryId, null, null);
    }

    public MlnNavUri(String categoryId, String subcategoryId) {
        this(categoryId, subcategoryId, null);
    }

    public MlnNavUri(String categoryId, String subcategoryId, String articleId) {
        this(categoryId, subcategoryId, articleId, null);
    }

    public MlnNavUri(String categoryId, String subcategoryId, String articleId, MediaFilter mediaFilter) {
        this.categoryId = categoryId;
        this.subcategoryId = subcategoryId;
        this.articleId = articleId;
        this.mediaFilter = mediaFilter;
    }

    /**
     * Each level is appended only when all levels above it are non-null, e.g. category c1, a null
     * subcategory and article a9 write prefix + nav/c1, and a9 is lost.
     */
    @Override
    public String asStringUrl() {
        final StringBuilder builder = new StringBuilder(MlnUris.getUriPrefix());
        builder.append(ACTION);
        builder.append("/");

        if (categoryId != null) {
            builder.append(categoryId);
            if (subcategoryId != null) {
                builder.append("/");
                builder.append(subcategoryId);
                if (articleId != null) {
                    builder.append("/");
                    builder.append(articleId);
                    if (mediaFilter != null) {
                        builder.append("/");
                        builder.append(mediaFilter.pathElement());
                    }
                }
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("categoryId", categoryId)
                .add("subcategoryId", subcategoryId)
                .add("articleId", articleId)
                .add("mediaFilteR", mediaFilter)
                .toString();
    }

    @Override
    public MediaFilter getMediaFilter() {
        return mediaFilter;
    }

    @Override
    public Func1<Category, Boolean> getCategoryFilter() {
        // Here an empty categoryId counts as absent as well, while the subcategory and article
        // levels treat only null as absent.
        return !Strings.isNullOrEmpty(categoryId) ? new Func1<Category, Boolean>() {
            @Override
            public Boolean call(Category category) {
                return Objects.equal(categoryId, category.getId());
            }
        } : null;
    }

    @Override
    public Func1<Subcategory, Boolean> getSubcategoryFilter() {
        // Matches subcategories by id, using null-tolerant equality.
        return subcategoryId != null ? new Func1<Subcategory, Boolean>() {
            @Override
            public Boolean call(Subcategory subcategory) {
                return Objects.equal(subcategoryId, subcategory.getId());
            }
        } : null;
    }

    @Override
    public Func1<Article, Boolean> getArticleFilter() {
        return articleId != null ? new Func1<Article, Boolean>() {
            @Override
            public Boolean call(Article article) {
                return Objects.equal(articleId, article.getGuid());
            }
        } : null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares all four parts and hashCode hashes the same four, so equal links share
        // a hash.
        return o != null
                && o instanceof MlnNavUri
                && Objects.equal(categoryId, ((MlnNavUri) o).categoryId)
                && Objects.equal(subcategoryId, ((MlnNavUri) o).subcategoryId)
                && Objects.equal(articleId, ((MlnNavUri) o).articleId)
                && Objects.equal(mediaFilter, ((MlnNavUri) o).mediaFilter);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(categoryId, subcategoryId, articleId, mediaFilter);
    }
}
