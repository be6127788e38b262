/*
 * Only tags setting key strings; SOURCE retention drops the annotation at compile time, so nothing
 * can read it at run time.
 */
package com.obdaro.mlndata.content.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public enum AppSettings {
    ;

    /**
     * Marks a string as a key of the app settings the content service sends.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Key {
    }
}
