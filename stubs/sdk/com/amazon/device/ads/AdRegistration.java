// Stand-in for the Amazon A9 ads SDK (not served): every bid request answers NO_FILL.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static final AdRegistration INSTANCE = new AdRegistration();

    /**
     * Ignores the app key, which the real SDK registers.
     */
    public static AdRegistration getInstance(String appKey, Context context) { return INSTANCE; }

    public static void enableLogging(boolean enable) {}

    public static void enableTesting(boolean enable) {}

    public static void useGeoLocation(boolean enable) {}

    public static void setMRAIDPolicy(MRAIDPolicy policy) {}

    public static void setMRAIDSupportedVersions(String[] versions) {}
}
