/*
 * Reports a scroll of a stream as a Navigation event: the constructor folds the subcategory type
 * and stream name into one label, which serves as both event label and content ID, and stores the
 * scroll distance, which serves as both event value and distance.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent;
import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.Optional;

import org.threeten.bp.Instant;

/**
 * Fired when a user scrolls the stream; carries the stream label and the scroll count.
 */
public class StreamScrollEvent extends ViewEvent implements GoogleAnalyticsEvent, FirebaseEvents.ScrollContent {

    private final String label;
    private final long scrollCount;

    public StreamScrollEvent(Instant eventInstant, SubcategoryType type, String name, long scrollDistance) {
        super(eventInstant, "Scrollable Stream");
        // The label is the type's displayable name, a slash, then the stream name.
        label = String.format("%s/%s", SubcategoryType.getDisplayableName(type), name);
        scrollCount = scrollDistance;
    }

    @Override
    public String getEventAction() {
        return "Scrolled Stream";
    }

    @Override
    public String getEventCategory() {
        return "Navigation";
    }

    @Override
    public String getEventLabel() {
        return label;
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.of(scrollCount);
    }

    @Override
    public String getContentId() {
        return label;
    }

    @Override
    public Type getContentType() {
        return Type.STREAM;
    }

    @Override
    public long getDistance() {
        return scrollCount;
    }
}
