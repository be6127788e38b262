// Stand-in for the Chartbeat analytics SDK (not served): takes the calls and sends nothing.
package com.chartbeat.androidsdk;

import android.content.Context;

public final class Tracker {
    private Tracker() {}

    public static void setupTracker(String accountId, String domain, Context context) {}

    public static void trackView(Context context, String viewId, String viewTitle) {}

    public static void setSections(String sections) {}

    public static void setAuthors(String authors) {}

    public static void userInteracted() {}
}
