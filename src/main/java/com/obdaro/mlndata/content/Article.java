/*
 * Models one article as Gson reads it from the content service's JSON and turns the raw fields
 * into values the app can use. Getters supply defaults for missing data: an empty summary, NORMAL
 * style, an IMAGE media type and ads allowed. They wrap raw lists into typed values through
 * DisplayType and ClickAction, and convert the push object to PushInfo. Media entries are filtered
 * and wrapped once into MediaItems and cached in a transient field, which the type-filtered media
 * getters reuse. Articles sort newest first by pubEpoch.
 */
package com.obdaro.mlndata.content;

import com.obdaro.mlndata.content.data.ClickActionData;
import com.obdaro.mlndata.content.data.ParsedContentData;
import com.obdaro.mlndata.content.data.PushData;
import com.obdaro.mlndata.content.data.PushInfo;
import com.obdaro.mlndata.content.impl.ClickAction;
import com.obdaro.mlndata.content.impl.DisplayType;
import com.obdaro.mlndata.content.impl.MediaEntry;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * One item of a feed, as the content service sends it.
 */
public class Article implements Comparable<Article> {
    /**
     * SerializedName maps the lowercase JSON values. A value not listed here leaves style null,
     * and getStyle reads that as NORMAL.
     */
    public enum Style {
        @SerializedName("normal") NORMAL,
        @SerializedName("important") IMPORTANT,
        @SerializedName("warning") WARNING
    }

    @Expose
    private String guid;
    @Expose
    private String title;
    @Expose
    private String summary;
    @Expose
    private String author;
    @Expose
    private String link;
    @Expose
    private Long pubEpoch;
    @Expose
    private String endDisplay;
    @Expose
    private Style style;
    @Expose
    private List<String> displayTypes;
    @Expose
    private String audienceName;
    /**
     * A primitive, so a value missing from the JSON stays false.
     */
    @Expose
    private boolean pointer;
    @Expose
    private MediaItem.MediaType primaryMediaType;
    @Expose
    private List<MediaEntry> media;
    @Expose
    private List<ClickActionData> clickActions;
    @Expose
    private ParsedContentData content;
    @Expose
    private PushData push;

    /**
     * Transient, so Gson neither writes nor fills it; getMedia builds it on first use.
     */
    private transient List<MediaItem> mediaItems;

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        // Never null: a missing summary reads as the empty string.
        return summary != null ? summary : "";
    }

    public String getAuthor() {
        return author;
    }

    public String getLink() {
        return link;
    }

    /**
     * Publication time in epoch milliseconds, null when unknown.
     */
    public Long getPubEpoch() {
        return pubEpoch;
    }

    /**
     * ISO zoned date-time after which the article should no longer show, or null.
     */
    public String getEndDisplay() {
        return endDisplay;
    }

    public Style getStyle() {
        return style != null ? style : Style.NORMAL;
    }

    public List<DisplayType> getDisplayTypes() {
        return DisplayType.fromData(displayTypes);
    }

    public String getAudienceName() {
        return audienceName;
    }

    /**
     * A pointer only links to content shown elsewhere.
     */
    public boolean isPointer() {
        return pointer;
    }

    /**
     * The given type, else the type of the first media, else IMAGE.
     */
    public MediaItem.MediaType getPrimaryMediaType() {
        if (primaryMediaType != null) {
            return primaryMediaType;
        }
        final List<MediaItem> all = getMedia();
        // Example: with no primaryMediaType and media of VIDEO then IMAGE, the result is VIDEO;
        // with no media at all it is IMAGE.
        return all.isEmpty() ? MediaItem.MediaType.IMAGE : all.get(0).getType();
    }

    public List<MediaItem> getMedia() {
        // Built on the first call and kept for later calls, so changes to media made after that
        // are not seen.
        if (mediaItems == null) {
            final ImmutableList.Builder<MediaItem> builder = ImmutableList.builder();
            if (media != null) {
                for (MediaEntry entry : media) {
                    // Null entries and entries without a media class are dropped, so no item is
                    // built without one.
                    if (entry != null && entry.getMediaClass() != null) {
                        builder.add(new MediaItem(entry.getMediaClass(), entry));
                    }
                }
            }
            mediaItems = builder.build();
        }
        return mediaItems;
    }

    public List<MediaItem> getMedia(MediaItem.MediaType... types) {
        // Builds a new list on each call and keeps the cached order. Calling it with no types
        // gives an empty list.
        final List<MediaItem.MediaType> wanted = Arrays.asList(types);
        final ImmutableList.Builder<MediaItem> builder = ImmutableList.builder();
        for (MediaItem item : getMedia()) {
            if (wanted.contains(item.getType())) {
                builder.add(item);
            }
        }
        return builder.build();
    }

    public boolean hasImage() {
        return !getMedia(MediaItem.MediaType.IMAGE).isEmpty();
    }

    public boolean hasVideoMedia() {
        return !getMedia(MediaItem.MediaType.VIDEO).isEmpty();
    }

    public String getThumbnailImage() {
        final List<MediaItem> images = getMedia(MediaItem.MediaType.IMAGE);
        // The URL of the first image in media order, or null when there is no image.
        return images.isEmpty() ? null : images.get(0).getEntry().getUrl();
    }

    /**
     * The first valid entry of the article's clickActions, or null.
     */
    public ClickAction getClickAction() {
        return ClickAction.fromData(clickActions);
    }

    public PushInfo getPushInfo() {
        // Null when the article has no push object.
        return PushData.toPushInfo(push);
    }

    public String getNativeContent() {
        return content != null ? content.getNativeContent() : null;
    }

    public String getHtmlContent() {
        return content != null ? content.getHtmlContent() : null;
    }

    public boolean getAllowFoldAd() {
        // Without content data, both ad kinds are allowed.
        return content == null || content.getAllowFoldAd();
    }

    public boolean getAllowFooterAd() {
        return content == null || content.getAllowFooterAd();
    }

    /** Newest first; articles without a publication time last. */
    @Override
    public int compareTo(Article other) {
        // The arguments are swapped to get descending order, and a null time counts as
        // Long.MIN_VALUE. Example: times 5 and 9 put 9 first; 5 and null put 5 first; two nulls
        // compare equal.
        return Long.compare(other.pubEpoch == null ? Long.MIN_VALUE : other.pubEpoch, pubEpoch == null ? Long.MIN_VALUE : pubEpoch);
    }
}
