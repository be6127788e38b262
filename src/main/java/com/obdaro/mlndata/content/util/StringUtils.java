/*
 * Parses integers out of setting strings, falling back to a default instead of throwing.
 */
package com.obdaro.mlndata.content.util;

public enum StringUtils {
    ;

    /**
     * True for a string holding a non-zero integer ("1", " 2"); false for anything else.
     */
    public static boolean testIntegerTruth(String value) {
        return parseIntFromSettingString(value, 0) != 0;
    }

    public static int parseIntFromSettingString(String value, int defaultValue) {
        if (value != null) {
            try {
                // Trimming lets " 7 " parse to 7; "1.5" or "" throws inside the try and yields the
                // default.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // not a number: the default applies
            }
        }
        return defaultValue;
    }
}
