/*
 * Names the home-screen selector layouts, turns a stored style key into one of them, and creates
 * the matching SelectorStyle.
 */
package com.obdaro.android.mln.app.ui.homescreen;

import androidx.annotation.Nullable;

public enum SelectorStyleType {

    TILES, POWER_STRIP, THE_HIGHLIGHTER, FEATURED_STORIES;

    public static SelectorStyleType parseStyle(@Nullable String stylePrefsKey) {
        // Null or unmatched keys, including "tiles", fall back to TILES; matching ignores case, so
        // "Power_Strip" gives POWER_STRIP.
        SelectorStyleType type = TILES;
        if (stylePrefsKey != null) {
            String key = stylePrefsKey.toLowerCase();
            switch (key) {
                case "featured_stories":
                    type = SelectorStyleType.FEATURED_STORIES;
                    break;
                case "power_strip":
                    type = SelectorStyleType.POWER_STRIP;
                    break;
                case "the_highlighter":
                    type = SelectorStyleType.THE_HIGHLIGHTER;
                    break;
            }
        }
        return type;
    }

    public static SelectorStyle createStyleForType(SelectorStyleType styleType, boolean useWideScreenLayout) {
        // A null styleType throws NullPointerException at this switch; the default branch covers
        // any constant without a case.
        switch (styleType) {
            case FEATURED_STORIES:
                return new FeaturedStyle(useWideScreenLayout);
            case POWER_STRIP:
                return new PowerStripStyle();
            case THE_HIGHLIGHTER:
                return new HighlighterStyle(useWideScreenLayout);
            case TILES:
                return new TilesStyle(useWideScreenLayout);
            default:
                throw new IllegalArgumentException("SelectorStyleType not supported: " + styleType);
        }
    }
}
