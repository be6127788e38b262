/*
 * One Gson instance, built once at class load and shared, since Gson instances are thread-safe.
 */
package com.obdaro.android.tools.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public enum DataUtils {
    ;

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Shared Gson that reads and writes only Expose fields.
     */
    public static Gson gson() {
        return GSON;
    }
}
