/*
 * Represents a jump link that targets a subcategory by its type, optionally narrowed to one
 * article and one media filter. parseUri splits a string URI into path elements through MlnUris,
 * checks them in a fixed order and then builds an instance. asStringUrl writes the same shape
 * back. The filter getters turn the stored parts into Func1 predicates for categories,
 * subcategories and articles, and return null where the matching part is absent.
 */
package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.util.RxDataUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.net.URI;

import rx.functions.Func1;

public class MlnJumpUri implements MlnUri {
    public static final String ACTION = "jump";
    public static final String JUMP_LABEL_SUBCATEGORY_TYPE = "subcategoryType";
    public static final String TARGET_LABEL_ARTICLE_GUID = "article";


    /**
     * Expected path: jump/subcategoryType/<typeId>[/article/<guid>[/<filter>]]. Path elements past
     * the sixth are ignored. URI.create throws IllegalArgumentException on a malformed string.
     */
    public static MlnJumpUri parseUri(String stringUri) {
        final ImmutableList<String> pieces = MlnUris.getPathElements(URI.create(stringUri));

        final String action = Iterables.get(pieces, 0, null);
        final String jumpLabel = Iterables.get(pieces, 1, null);
        final String jumpTarget = Iterables.get(pieces, 2, null);
        final String targetType = Iterables.get(pieces, 3, null);
        final String targetParam = Iterables.get(pieces, 4, null);
        final String mediaFilterElement = Iterables.get(pieces, 5, null);

        String error = null;
        // Checks run in this order and only the first failure is reported. The label at index 3 is
        // checked before the target at index 2, and every failure throws IllegalArgumentException
        // with the input appended.
        if (action == null || !(ACTION.equals(action))) {
            error = "Action must but " + ACTION;
        } else if (jumpLabel == null || !JUMP_LABEL_SUBCATEGORY_TYPE.equals(jumpLabel)) {
            error = "Jump label must be " + JUMP_LABEL_SUBCATEGORY_TYPE;
        } else if (targetType != null && !TARGET_LABEL_ARTICLE_GUID.equals(targetType)) {
            error = "Target label must but " + TARGET_LABEL_ARTICLE_GUID;
        } else if (Strings.isNullOrEmpty(jumpTarget)) {
            error = "Must specify " + jumpLabel;
        } else if (targetType != null && Strings.isNullOrEmpty(targetParam)) {
            error = "Must specify a target when using " + TARGET_LABEL_ARTICLE_GUID;
        }
        if (error != null) {
            throw new IllegalArgumentException(error + ", uri was " + stringUri);
        }
        // The media filter element is null when the path has no sixth segment, and it is passed to
        // parseMediaFilter as is.
        return new MlnJumpUri(
                SubcategoryType.getType(jumpTarget),
                targetParam,
                MlnUris.parseMediaFilter(mediaFilterElement)
        );
    }

    public static final String TAG = MlnJumpUri.class.getSimpleName();
    /**
     * These two fields are package-private, unlike mediaFilter, so other classes in this package
     * can read them directly.
     */
    final SubcategoryType type;
    final String articleId;
    private final MediaFilter mediaFilter;

    public MlnJumpUri(SubcategoryType type) {
        this(type, null);
    }

    public MlnJumpUri(SubcategoryType type, String articleId) {
        this(type, articleId, null);
    }

    public MlnJumpUri(SubcategoryType type, String articleId, MediaFilter mediaFilter) {
        this.type = type;
        this.articleId = articleId;
        this.mediaFilter = mediaFilter;
    }

    /**
     * Writes the MlnUris prefix and then the path that parseUri reads. Each optional part is
     * written only when every part before it is set, so an articleId with a null type is dropped.
     * With a type whose id is t1, article abc and OrderFilter(0), the output is prefix +
     * jump/subcategoryType/t1/article/abc/0. A null type gives prefix + "jump/" alone.
     */
    @Override
    public String asStringUrl() {
        final StringBuilder builder = new StringBuilder(MlnUris.getUriPrefix());
        builder.append(ACTION);
        builder.append("/");

        if (type != null) {
            builder.append(JUMP_LABEL_SUBCATEGORY_TYPE);
            builder.append("/");
            builder.append(SubcategoryType.getTypeId(type));
            if (articleId != null) {
                builder.append("/");
                builder.append(TARGET_LABEL_ARTICLE_GUID);
                builder.append("/");
                builder.append(articleId);
                if (mediaFilter != null) {
                    builder.append("/");
                    builder.append(mediaFilter.pathElement());
                }
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("SubcategoryType", type)
                .add("articleId", articleId)
                .add("MediaFilter", mediaFilter)
                .toString();
    }

    @Override
    public MediaFilter getMediaFilter() {
        return mediaFilter;
    }

    /**
     * Matches a category when any of its subcategories passes the subcategory filter, which is
     * wrapped as a Guava Predicate so FluentIterable.anyMatch can use it. Returns null when there
     * is no type, just as getSubcategoryFilter does.
     */
    @Override
    public Func1<Category, Boolean> getCategoryFilter() {
        final Func1<Category, Boolean> filter;
        final Func1<Subcategory, Boolean> subcatFilter = getSubcategoryFilter();
        if (subcatFilter != null) {
            final Predicate<Subcategory> subcategoryPredicate = RxDataUtils.filterAsPredicate(subcatFilter);
            filter = new Func1<Category, Boolean>() {
                @Override
                public Boolean call(final Category category) {
                    return FluentIterable
                            .from(category.getSubcategories())
                            .anyMatch(subcategoryPredicate);
                }
            };
        } else {
            filter = null;
        }
        return filter;
    }

    @Override
    public Func1<Subcategory, Boolean> getSubcategoryFilter() {
        // Compares the stored type with each subcategory's type using null-tolerant equality.
        return type != null ? new Func1<Subcategory, Boolean>() {
            @Override
            public Boolean call(Subcategory subcategory) {
                return Objects.equal(type, subcategory.getSubcategoryType());
            }
        } : null;
    }

    @Override
    public Func1<Article, Boolean> getArticleFilter() {
        // Matches articles whose GUID equals articleId, and is null when no article was given.
        return articleId != null ? new Func1<Article, Boolean>() {
            @Override
            public Boolean call(Article article) {
                return Objects.equal(articleId, article.getGuid());
            }
        } : null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality covers all three parts, and hashCode combines the same three, so the two stay
        // consistent when instances are used as map keys.
        return o != null
                && o instanceof MlnJumpUri
                && Objects.equal(type, ((MlnJumpUri) o).type)
                && Objects.equal(articleId, ((MlnJumpUri) o).articleId)
                && Objects.equal(mediaFilter, ((MlnJumpUri) o).mediaFilter);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type, articleId, mediaFilter);
    }
}
