/*
 * Picks a click action from parsed data. Each entry's screen type text is matched
 * case-insensitively to a ScreenType, and its content URI is parsed through MlnUris. The first
 * entry where both succeed becomes the result.
 */
package com.obdaro.mlndata.content.impl;

import com.obdaro.mlndata.content.data.ClickActionData;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.content.uri.MlnUris;
import com.google.common.base.Objects;

import java.util.List;

public class ClickAction {

    /**
     * Returns null when data is null, empty or has no entry with both a known screen type and a
     * parsable URI. Valid entries after the first are never looked at.
     */
    public static ClickAction fromData(List<ClickActionData> data) {
        ClickAction out = null;
        if (data != null) {
            for (final ClickActionData actionData : data) {
                final ScreenType screenType = ScreenType.parse(actionData.getScreenType());
                final MlnUri contentUri = MlnUris.tryParseUri(actionData.getContentUri()).orNull();
                if (screenType != null
                        && contentUri != null) {
                    out = new ClickAction(contentUri, screenType);
                    break;
                }
            }
        }
        return out;
    }

    public enum ScreenType {
        IMAGE_VIEWER,
        IMAGE_GALLERY,
        VIDEO_VIEWER,
        VIDEO_GALLERY,
        ARTICLE_VIEWER,
        SUBCATEGORY_VIEWER;

        /**
         * Unknown or null names give null instead of throwing, e.g. "video_viewer" maps to
         * VIDEO_VIEWER and "video" maps to null.
         */
        public static ScreenType parse(String screenType) {
            if (screenType != null) {
                final String upperCase = screenType.toUpperCase();
                try {
                    return ScreenType.valueOf(upperCase);
                } catch (IllegalArgumentException ex) {
                   // bad arg is acceptable :)
                }
            }
            return null;
        }
    }

    private final MlnUri contentUri;
    private final ScreenType screenType;

    public ClickAction(MlnUri contentUri, ScreenType screenType) {
        this.contentUri = contentUri;
        this.screenType = screenType;
    }

    public MlnUri getContentUri() {
        return contentUri;
    }

    public ScreenType getScreenType() {
        return screenType;
    }

    /**
     * Equality and hashCode use only the screen type, so two actions with different content URIs
     * but the same screen type compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o != null
                && o instanceof ClickAction
                && Objects.equal(screenType, ((ClickAction) o).screenType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(screenType);
    }
}
