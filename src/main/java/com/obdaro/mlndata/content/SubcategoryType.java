/*
 * Lists the kinds of subcategory and converts between them, their lowercase type ids and their
 * readable names.
 */
package com.obdaro.mlndata.content;

import com.google.common.base.CaseFormat;

/**
 * What a subcategory shows; its type id (the enum name in lower case, e.g. "article_stream") is
 * the "type" of the subcategory JSON and the target of jump links.
 */
public enum SubcategoryType {
    ARTICLE,
    ARTICLE_STREAM,
    IMAGE_GALLERY,
    VIDEO_GALLERY,
    VIDEO,
    AUDIO_STREAM,
    PUSH,
    WEATHER,
    RADAR,
    WEB,
    UNKNOWN;

    /**
     * Null and unknown ids give UNKNOWN.
     */
    public static SubcategoryType getType(String typeId) {
        for (SubcategoryType type : values()) {
            // The match ignores case, so "ARTICLE_STREAM" and "article_stream" give the same type.
            if (getTypeId(type).equalsIgnoreCase(typeId == null ? "" : typeId)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public static String getTypeId(SubcategoryType type) {
        // The id is the constant name in lower case, so IMAGE_GALLERY gives image_gallery;
        // renaming a constant changes the id the JSON must use.
        return type.name().toLowerCase();
    }

    /**
     * "ARTICLE_STREAM" gives "ArticleStream"; null gives "Unknown".
     */
    public static String getDisplayableName(SubcategoryType type) {
        return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, (type != null ? type : UNKNOWN).name());
    }
}
