/*
 * Enum with no constants, used only to hold static helpers.
 */
package com.obdaro.android.tools.data;

import android.content.Context;

import java.io.File;

public enum CacheUtils {
    ;

    /**
     * The named folder of the app's internal cache, created when missing.
     */
    public static File getInternalCacheDir(Context context, String name) {
        final File dir = new File(context.getCacheDir(), name);
        // An existing folder skips mkdirs; failing to create one throws instead of returning an
        // unusable path.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Unable to create cache dir " + dir);
        }
        return dir;
    }
}
