/*
 * Holds one Gson with default settings, created once when the class loads, for all callers to
 * share.
 */
package com.obdaro.paywall.internal;

import com.google.gson.Gson;

public final class Utils {
    private static final Gson GSON = new Gson();

    private Utils() {
    }

    public static Gson gson() {
        return GSON;
    }
}
