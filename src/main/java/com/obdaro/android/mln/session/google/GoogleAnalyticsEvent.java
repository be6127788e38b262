/*
 * Supplies the action, category, label and optional numeric value describing one analytics event.
 */
package com.obdaro.android.mln.session.google;

import com.google.common.base.Optional;

public interface GoogleAnalyticsEvent {
    String getEventAction();
    String getEventCategory();
    String getEventLabel();
    Optional<Long> getEventValue();
}
