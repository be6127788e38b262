/*
 * Defines serializable rules that select media items from an Article and name themselves as one
 * URI path element. Three implementations select by media type, by exact entry URL, or by position
 * in the article's media list. Each defines equality and hash on its single field, so links
 * holding filters compare by value. MlnJumpUri and MlnNavUri append pathElement() as the last
 * segment when writing a URL.
 */
package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.impl.MediaEntry;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

public interface MediaFilter extends Serializable {
    List<MediaItem> getMedia(Article article);

    /**
     * Returns the text written as the final path segment after a trailing slash.
     */
    String pathElement();

    public static class TypeFilter implements MediaFilter {
        private final MediaItem.MediaType type;

        public TypeFilter(MediaItem.MediaType type) {
            this.type = type;
        }

        @Override
        public List<MediaItem> getMedia(Article article) {
            return ImmutableList.copyOf(article.getMedia(type));
        }

        @Override
        public String pathElement() {
            // Writes the constant name exactly as declared in MediaItem.MediaType.
            return type.name();
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("Type", type.name())
                    .toString();
        }

        @Override
        public boolean equals(Object o) {
            return o != null
                    && o instanceof TypeFilter
                    && Objects.equal(type, ((TypeFilter) o).type);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(type);
        }
    }

    public static class UrlFilter implements MediaFilter {
        private final String url;

        public UrlFilter(String url) {
            this.url = url;
        }

        /**
         * Keeps the items whose entry is non-null and whose URL equals this url exactly, in the
         * article's order. The url must be non-null, since equals is called on it here and
         * hashCode calls url.hashCode().
         */
        @Override
        public List<MediaItem> getMedia(Article article) {
            return FluentIterable
                    .from(article.getMedia())
                    .filter(new Predicate<MediaItem>() {
                        @Override
                        public boolean apply(MediaItem media) {
                            final MediaEntry entry = media.getEntry();
                            return entry != null
                                    && url.equals(entry.getUrl());
                        }
                    }).toList();
        }

        @Override
        public boolean equals(Object o) {
            return o != null
                    && o instanceof UrlFilter
                    && Objects.equal(url, ((UrlFilter) o).url);
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("url", url)
                    .toString();
        }

        /**
         * As a result, a URL written with this filter ends in a slash followed by an empty
         * segment.
         */
        @Override
        public String pathElement() {
            // the url is not written into the path
            return "";
        }
    }

    public static class OrderFilter implements MediaFilter {
        private final int index;

        public OrderFilter(int index) {
            this.index = index;
        }

        /**
         * A negative index selects every item and an index past the end selects none. Any other
         * index selects the single item at that position, e.g. index 2 returns the third of three
         * items but an empty list for two items.
         */
        @Override
        public List<MediaItem> getMedia(Article article) {
            final List<MediaItem> articleMedia = article.getMedia();
            if (index < 0) {
                return ImmutableList.copyOf(articleMedia);
            } else {
                if (index >= articleMedia.size()) {
                    return ImmutableList.of();
                }
                return ImmutableList.of(articleMedia.get(index));
            }
        }

        @Override
        public String pathElement() {
            // Writes the index as decimal text, so -1 becomes "-1".
            return Integer.toString(index);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("Index", index)
                    .toString();
        }

        @Override
        public boolean equals(Object o) {
            return o != null
                    && o instanceof OrderFilter
                    && Objects.equal(index, ((OrderFilter) o).index);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(index);
        }
    }
}
