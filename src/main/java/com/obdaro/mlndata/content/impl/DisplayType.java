/*
 * Turns display type names from data into an ordered list of known enum constants without repeats.
 */
package com.obdaro.mlndata.content.impl;

import com.google.common.collect.ImmutableList;

import java.util.LinkedHashSet;
import java.util.List;

public enum DisplayType {
    IMAGE_GALLERY_1UP,
    IMAGE_GALLERY_2UP,
    IMAGE_GALLERY_3UP,
    IMAGE_GALLERY_4UP,
    IMAGE_GALLERY_5UP,
    IMAGE_GALLERY_SCROLLER,

    ARTICLE,
    ARTICLE_CONDENSED;

    /**
     * The lookup ignores case and maps an unknown name to null, but the argument must be non-null
     * because toUpperCase is called on it.
     */
    public static DisplayType parse(String displayType) {
        DisplayType out = null;
        try {
            out = DisplayType.valueOf(displayType.toUpperCase());
        } catch (IllegalArgumentException e) {
            // unknown names map to null
        }
        return out;
    }

    /**
     * The LinkedHashSet keeps first-seen order and drops repeats, e.g. ["article", "ARTICLE", "x",
     * "image_gallery_2up"] gives [ARTICLE, IMAGE_GALLERY_2UP]. A null element reaches parse and
     * throws.
     */
    public static List<DisplayType> fromData(List<String> data) {
        LinkedHashSet<DisplayType> out = new LinkedHashSet<>();
        if (data != null) {
            for (String displayName : data) {
                final DisplayType displayType = DisplayType.parse(displayName);
                if (displayType != null) {
                    out.add(displayType);
                }
            }
        }
        return ImmutableList.copyOf(out);
    }
}
