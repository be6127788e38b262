/*
 * Wraps an OkHttp HttpUrl and replaces query values in place by rebuilding the whole query each
 * time.
 */
package com.obdaro.mlndata.network;

import okhttp3.HttpUrl;

/**
 * A URL whose query values can be swapped, e.g. the macros of an ad URL.
 */
public class ModifiableURL {
    /**
     * Not final: replaceFirstMatchingValue swaps in a new HttpUrl, which toString then reflects.
     */
    private HttpUrl url;

    private ModifiableURL(HttpUrl url) {
        this.url = url;
    }

    /**
     * Null when the string is not an http(s) URL.
     */
    public static ModifiableURL parse(String url) {
        final HttpUrl parsed = HttpUrl.parse(url);
        return parsed != null ? new ModifiableURL(parsed) : null;
    }

    /**
     * Sets the first query parameter whose value is match to value; false when none matches.
     */
    public boolean replaceFirstMatchingValue(String match, String value) {
        for (int i = 0; i < url.querySize(); i++) {
            if (match.equals(url.queryParameterValue(i))) {
                // Clearing the query and re-adding every pair keeps names and order, and only
                // index i gets the new value: ?a=X&b=X with match X and value 1 becomes ?a=1&b=X.
                final HttpUrl.Builder builder = url.newBuilder().query(null);
                for (int j = 0; j < url.querySize(); j++) {
                    builder.addQueryParameter(url.queryParameterName(j), j == i ? value : url.queryParameterValue(j));
                }
                url = builder.build();
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
