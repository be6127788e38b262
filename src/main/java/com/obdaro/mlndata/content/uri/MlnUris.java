/*
 * Parses mln links into MlnUri objects and resolves a uri's category, subcategory and article
 * filters against a ContentRetriever. The first path element picks the uri kind. getCategory
 * narrows the retriever's categories, getSubcategory flattens the matching subcategories of those,
 * and getArticle streams the content of the first of them. A null filter at any level lets every
 * item through.
 */
package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;

import java.net.URI;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Links into content are "mln://ACTION/..." (nav or jump); these helpers parse them and resolve
 * them against a ContentRetriever.
 */
public enum MlnUris {
    /**
     * No constants: the enum only holds static helpers and can't be instantiated.
     */
    ;

    public static final String SCHEME = "mln";

    public static String getUriPrefix() {
        return SCHEME + "://";
    }

    /**
     * The action (the uri's host) followed by the non-empty path segments.
     */
    public static ImmutableList<String> getPathElements(URI uri) {
        final String part = Strings.nullToEmpty(uri.getSchemeSpecificPart());
        return ImmutableList.copyOf(Splitter.on('/').omitEmptyStrings().split(part));
    }

    /**
     * A media type name gives a TypeFilter, a number an OrderFilter; null or anything else null.
     */
    public static MediaFilter parseMediaFilter(String element) {
        if (Strings.isNullOrEmpty(element)) {
            return null;
        }
        // Numbers are tried before type names: "2" gives OrderFilter(2) and "-1" gives
        // OrderFilter(-1), while "Video" falls through to the loop and gives TypeFilter(VIDEO).
        final Integer index = Ints.tryParse(element);
        if (index != null) {
            return new MediaFilter.OrderFilter(index);
        }
        for (MediaItem.MediaType type : MediaItem.MediaType.values()) {
            if (type.name().equalsIgnoreCase(element)) {
                return new MediaFilter.TypeFilter(type);
            }
        }
        return null;
    }

    public static Optional<MlnUri> tryParseUri(String uri) {
        if (uri != null) {
            try {
                // A malformed string makes URI.create throw, and one with no path elements makes
                // get(0) throw; both land in the catch below, as do failures inside the parseUri
                // calls.
                final String action = getPathElements(URI.create(uri)).get(0);
                if (MlnNavUri.ACTION.equals(action)) {
                    return Optional.<MlnUri>of(MlnNavUri.parseUri(uri));
                } else if (MlnJumpUri.ACTION.equals(action)) {
                    return Optional.<MlnUri>of(MlnJumpUri.parseUri(uri));
                }
            } catch (RuntimeException e) {
                // not an mln uri
            }
        }
        // Null input, a failed parse, or an action that is neither nav nor jump all end here.
        return Optional.absent();
    }

    public static List<Category> getCategory(ContentRetriever retriever, MlnUri uri) {
        return filter(retriever.getCategories(), uri.getCategoryFilter());
    }

    public static List<Subcategory> getSubcategory(ContentRetriever retriever, MlnUri uri) {
        final ImmutableList.Builder<Subcategory> builder = ImmutableList.builder();
        // Categories are visited in the retriever's order, so subcategories come out grouped by
        // category.
        for (Category category : getCategory(retriever, uri)) {
            builder.addAll(filter(category.getSubcategories(), uri.getSubcategoryFilter()));
        }
        return builder.build();
    }

    /**
     * The articles of the first subcategory the uri names that pass its article filter.
     */
    public static Observable<Article> getArticle(ContentRetriever retriever, MlnUri uri) {
        final List<Subcategory> subcategories = getSubcategory(retriever, uri);
        // No matching subcategory gives an empty stream rather than an error.
        if (subcategories.isEmpty()) {
            return Observable.empty();
        }
        final Func1<Article, Boolean> filter = uri.getArticleFilter();
        final Observable<Article> content = retriever.getContent(subcategories.get(0));
        return filter != null ? content.filter(filter) : content;
    }

    private static <T> List<T> filter(List<T> items, Func1<T, Boolean> filter) {
        final ImmutableList.Builder<T> builder = ImmutableList.builder();
        for (T item : items) {
            // A filter that answers null counts as false, since only Boolean.TRUE keeps the item.
            if (filter == null || Boolean.TRUE.equals(filter.call(item))) {
                builder.add(item);
            }
        }
        return builder.build();
    }
}
