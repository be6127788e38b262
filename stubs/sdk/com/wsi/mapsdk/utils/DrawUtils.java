// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.utils;

import android.content.Context;
import android.graphics.Point;

import com.weather.pangea.model.overlay.Icon;

public final class DrawUtils {
    private DrawUtils() {}

    public static Icon getMarkerIconFromDrawableSized(Context context, int drawableRes, Point size) {
        return new Icon(context.getDrawable(drawableRes));
    }
}
