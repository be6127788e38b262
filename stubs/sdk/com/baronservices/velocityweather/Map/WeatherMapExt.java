// Stand-in for the Baron VelocityWeather map SDK (not served): no tiles are drawn; it keeps the state set and calls the listeners.
package com.baronservices.velocityweather.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baronservices.velocityweather.Core.ProductInstance;
import com.baronservices.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports ready and loaded right after creation; the timeline is FRAMES instances five minutes
 * apart ending now, stepped every FRAME_MILLIS while animating.
 */
public class WeatherMapExt {
    public enum Product {
        LIGHTNING("lightning"), STORM_VECTORS("storm-vectors");

        private final String code;

        Product(String code) { this.code = code; }

        public String getCode() { return code; }
    }

    static final String NWS_ALERT_POLYGONS = "nws-alert-polygons";
    private static final int FRAMES = 10;
    private static final long FRAME_MILLIS = 500;

    private final WeatherMapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Layer> layers = new ArrayList<>();
    private final List<ProductInstance> timeline = new ArrayList<>();
    private boolean loaded;
    private boolean animating;
    private boolean legendVisible;
    private int frame = FRAMES - 1;
    private int refreshPeriod;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 1f);
    private WeatherMap.OnWeatherMapDelegate delegate;
    private WeatherMap.OnWeatherMapProductInstancesListener productInstancesListener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            frame = (frame + 1) % FRAMES;
            reportTimeline(0);
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    public WeatherMapExt(WeatherMapView view, Context context, WeatherMap.OnCreateWeatherMapListener listener) {
        this.view = view;
        long now = System.currentTimeMillis();
        for (int i = FRAMES - 1; i >= 0; i--) timeline.add(new ProductInstance(now - i * 300_000L));
        handler.post(() -> {
            listener.onWeatherMapReady();
            loaded = true;
            listener.onWeatherMapLoaded(null);
        });
    }

    public boolean isLoaded() { return loaded; }

    public int getRefreshPeriod() { return refreshPeriod; }

    /**
     * Only stored; nothing is ever refreshed on this period here.
     */
    public void setRefreshPeriod(int minutes) { refreshPeriod = minutes; }

    public WeatherMap.OnWeatherMapDelegate getOnWeatherMapDelegate() { return delegate; }

    public void setOnWeatherMapDelegate(WeatherMap.OnWeatherMapDelegate delegate) { this.delegate = delegate; }

    public WeatherMap.OnWeatherMapProductInstancesListener getOnWeatherMapProductInstancesListener() {
        return productInstancesListener;
    }

    public void setOnWeatherMapProductInstancesListener(WeatherMap.OnWeatherMapProductInstancesListener listener) {
        productInstancesListener = listener;
    }

    /** A long press on the view reports the camera target (no projection without tiles). */
    public void setOnWeatherMapLongClickListener(WeatherMap.OnWeatherMapLongClickListener listener) {
        view.setOnLongClickListener(listener == null ? null : v -> {
            listener.onWeatherMapLongClick(camera.target);
            return true;
        });
        if (listener == null) view.setLongClickable(false);
    }

    /**
     * Config, timestep and zIndex are ignored and nothing is drawn. The instances sent are the
     * fixed local timeline, not frames fetched for the product as the SDK does.
     */
    public void addTileProduct(String code, String config, float opacity, float timestep, boolean animated, float zIndex) {
        TileProductLayer layer = new TileProductLayer(code, opacity, animated);
        layers.add(layer);
        handler.post(() -> {
            if (productInstancesListener != null && layers.contains(layer)) {
                productInstancesListener.onProductInstancesUpdate(layer, new ArrayList<>(timeline));
            }
        });
    }

    public void removeTileProduct(TileProductLayer layer) { layers.remove(layer); }

    public void addMapProduct(Product product, float opacity) { layers.add(new Layer(product.getCode(), opacity)); }

    public void removeMapProduct(Product product) { removeByCode(product.getCode()); }

    public void setNWSAlertPolygonsEnabled(boolean enabled) {
        removeByCode(NWS_ALERT_POLYGONS);
        if (enabled) layers.add(new Layer(NWS_ALERT_POLYGONS, 1f));
    }

    private void removeByCode(String code) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (!(layer instanceof TileProductLayer) && layer.getProductCode().equals(code)) layers.remove(i);
        }
    }

    public List<Layer> getLayersByType(Class<? extends Layer> type) {
        List<Layer> found = new ArrayList<>();
        for (Layer layer : layers) if (type.isInstance(layer)) found.add(layer);
        return found;
    }

    public void setLayersOpacity(float opacity) {
        for (Layer layer : layers) layer.setOpacity(opacity);
    }

    public boolean isLegendViewVisible() { return legendVisible; }

    /**
     * Only sets the flag; no legend view appears.
     */
    public void showLegendView() { legendVisible = true; }

    public void hideLegendView() { legendVisible = false; }

    public int getMapType() { return mapType; }

    public void setMapType(int mapType) { this.mapType = mapType; }

    public CameraPosition getCameraPosition() { return camera; }

    /**
     * Only records the position; no map camera moves, and setMapType likewise changes no map.
     */
    public void moveCamera(LatLng target, float zoom) { camera = CameraPosition.fromLatLngZoom(target, zoom); }

    public boolean isAnimating() { return animating; }

    public void startAnimation(WeatherMap.AnimationLoadingProgressListener listener) {
        handler.removeCallbacks(tick);
        animating = true;
        // Reports 100 at once, since no frames are loaded first.
        listener.onProgressChanged(100);
        handler.postDelayed(tick, FRAME_MILLIS);
    }

    public void stopAnimation() {
        handler.removeCallbacks(tick);
        if (animating) {
            animating = false;
            reportTimeline(2);
        }
    }

    private void reportTimeline(int state) {
        if (delegate != null) delegate.onTimelineStateChanged(state, timeline.get(frame), frame * 100 / (FRAMES - 1));
    }

    public void onResume() {
        handler.removeCallbacks(tick);
        if (animating) handler.postDelayed(tick, FRAME_MILLIS);
    }

    public void onPause() { handler.removeCallbacks(tick); }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        delegate = null;
        productInstancesListener = null;
    }
}
