// Stand-in for the Baron VelocityWeather map SDK (not served): no tiles are drawn; it keeps the state set and calls the listeners.
package com.baronservices.velocityweather.Map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapView;

/** Holds an idle Google MapView (its lifecycle is not forwarded, so no map loads). */
public class WeatherMapView extends FrameLayout {
    public WeatherMapView(Context context) { this(context, null); }

    public WeatherMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MapView googleMapView = new MapView(context);
        googleMapView.setId(getResources().getIdentifier("wm_WeatherMapView_GoogleMapView", "id", context.getPackageName()));
        addView(googleMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onLowMemory() {}
}
