// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.weather.pangea.event.MapLongTouchEvent;

/** Ready once created; a long press posts a MapLongTouchEvent for the pressed point on the map's event bus. */
public class WSIMapView extends FrameLayout {
    public interface OnMapReadyCallback {
        void onMapReady(WSIMapView mapView);
    }

    private static String apiKey;
    private final WSIMap map = new WSIMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnMapReadyCallback readyCallback;
    private boolean ready;
    private float touchX = -1, touchY = -1;

    public WSIMapView(Context context) { this(context, null); }

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(v -> {
            float x = touchX < 0 ? getWidth() / 2f : touchX, y = touchY < 0 ? getHeight() / 2f : touchY;
            map.getEventBus().post(new MapLongTouchEvent(map.latLngAt(x, y)));
            return true;
        });
    }

    public static void setApiKey(Context context, String key) { apiKey = key; }

    public static void initBeforeCreate(Context context) {}

    public static boolean isAuthorized() { return apiKey != null && !apiKey.isEmpty(); }

    public WSIMap getWsiMap() { return map; }

    public boolean isReady() { return ready; }

    public void setOnMapReadyCallback(OnMapReadyCallback callback) {
        readyCallback = callback;
        notifyReady();
    }

    private void notifyReady() {
        if (ready && readyCallback != null) handler.post(() -> {
            if (readyCallback != null) readyCallback.onMapReady(this);
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.dispatchTouchEvent(event);
    }

    public void onCreate(Bundle savedInstanceState) {
        ready = true;
        notifyReady();
    }

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onLowMemory() {}

    public void onDestroy() {
        ready = false;
        readyCallback = null;
        handler.removeCallbacksAndMessages(null);
        map.destroy();
    }
}
