/*
 * Describes one view or playback of a media item for several analytics back ends at once: the same
 * category, subcategory, name, URL and media type fields feed the event action, category and
 * label, the content type, ID, name and category, and the navigation context. The media type
 * decides both the action text and the content type, and the two switches treat unlisted types
 * differently.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.events.BaseEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.base.Optional;

import org.threeten.bp.Instant;

public class MediaViewEvent extends BaseEvent implements GoogleAnalyticsEvent, FirebaseEvents.ViewContent, QuantcastEvent {

    private String categoryName;
    private String subcategoryName;
    private String mediaName;
    private String mediaUrl;
    private MediaItem.MediaType type;

    public MediaViewEvent(Instant eventInstant,
                          String categoryName,
                          String subcategoryName,
                          String mediaName,
                          String mediaUrl,
                          MediaItem.MediaType type) {
        super(eventInstant);
        this.categoryName = categoryName;
        this.subcategoryName = subcategoryName;
        this.mediaName = mediaName;
        this.mediaUrl = mediaUrl;
        this.type = type;
    }

    @Override
    public String getEventAction() {
        String action;
        // Any type other than IMAGE, VIDEO or AUDIO yields the action "Unknown" rather than
        // failing.
        switch (type) {
            case IMAGE:
                action = "Image Viewed";
                break;
            case VIDEO:
                action = "Video Played";
                break;
            case AUDIO:
                action = "Audio Played";
                break;
            default:
                action = "Unknown";
        }
        return action;
    }

    @Override
    public String getEventCategory() {
        return "Content";
    }

    @Override
    public String getEventLabel() {
        return mediaName;
    }

    @Override
    public Optional<Long> getEventValue() {
        // No numeric value is attached to media view events.
        return Optional.absent();
    }

    @Override
    public String getNavigationContextString() {
        return MLNEventUtils.buildDescription(this.categoryName, this.subcategoryName, this.mediaName);
    }

    @Override
    public Type getContentType() {
        // Unlike getEventAction, an unlisted type here throws IllegalStateException, so reporting
        // content for such an item fails.
        switch (type) {
            case IMAGE:
                return Type.IMAGE;
            case VIDEO:
                return Type.VIDEO;
            case AUDIO:
                return Type.AUDIO;
            default:
                throw new IllegalStateException("Unknown type " + type);
        }
    }

    @Override
    public String getContentId() {
        // The media URL serves as the content ID.
        return mediaUrl;
    }

    @Override
    public String getContentName() {
        return mediaName;
    }

    @Override
    public String getContentCategory() {
        // Joins with " - ", so category News and subcategory Local give "News - Local"; a null
        // part appears as the text null.
        return categoryName + " - " + subcategoryName;
    }

}
