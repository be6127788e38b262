// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.map;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLngBounds;
import com.weather.pangea.geom.LatLng;
import com.wsi.mapsdk.markers.WSIMarkerView;
import com.wsi.mapsdk.markers.WSIMarkerViewOptions;
import com.wsi.mapsdk.utils.WCameraPosition;
import com.wsi.mapsdk.utils.WLatLng;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Delegate calls are posted to the main thread. Looping steps through PAST_FRAMES frames five
 * minutes apart, one every FRAME_MILLIS. Screen positions use a flat projection of 256 px per
 * 360 degrees at zoom 0.
 */
public class WSIMap {
    private static final int PAST_FRAMES = 10;
    private static final long FRAME_STEP = 300_000L, FRAME_MILLIS = 500;

    private final WSIMapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EventBus eventBus = new EventBus();
    private final List<WSIMapGeoOverlay> overlays =
            Arrays.asList(new WSIMapGeoOverlay(this, "StormTracks"), new WSIMapGeoOverlay(this, "Lightning"));
    private final List<WSIMarkerView> markers = new ArrayList<>();
    private final Map<WSIMapRasterLayer, Integer> transparency = new EnumMap<>(WSIMapRasterLayer.class);
    private WSIMapDelegate delegate;
    private WSIMapType mapType = WSIMapType.LIGHT;
    private WCameraPosition camera = WCameraPosition.newLatLngZoom(new WLatLng(0, 0), 1);
    private WSIMapRasterLayer activeLayer;
    private WSIMapRasterLayerTimeDisplayMode timeMode = WSIMapRasterLayerTimeDisplayMode.PAST;
    private WSIMapRasterLayerDataDisplayMode dataMode = WSIMapRasterLayerDataDisplayMode.STATIC;
    private int frameLimit;
    private int frame;
    private long tilesTime = System.currentTimeMillis();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            frame = (frame + 1) % frameCount();
            reportFrame();
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    WSIMap(WSIMapView view) { this.view = view; }

    void tell(Consumer<WSIMapDelegate> call) {
        handler.post(() -> {
            if (delegate != null) call.accept(delegate);
        });
    }

    public EventBus getEventBus() { return eventBus; }

    public WSIMapDelegate getDelegate() { return delegate; }

    public void setDelegate(WSIMapDelegate delegate) { this.delegate = delegate; }

    public WSIMapType getMapType() { return mapType; }

    public void setMapType(WSIMapType mapType) { this.mapType = mapType; }

    public WCameraPosition getCameraPosition() { return camera; }

    public void moveCamera(WCameraPosition camera) { this.camera = camera; }

    public List<WSIMapRasterLayer> getAvailableRasterLayers() { return Arrays.asList(WSIMapRasterLayer.values()); }

    public List<WSIMapGeoOverlay> getAllGeoOverlays() { return overlays; }

    public WSIMapRasterLayer getActiveRasterLayer() { return activeLayer; }

    public void setActiveRasterLayer(WSIMapRasterLayer layer, WSIMapView view) {
        activeLayer = layer;
        tell(d -> {
            d.onActiveRasterLayerChanged(layer);
            d.onDataStartLoading();
            d.onDataCompleted();
        });
    }

    public Integer getRasterLayerTransparency(WSIMapRasterLayer layer) { return transparency.get(layer); }

    public void setActiveRasterLayerTransparency(WSIMapRasterLayer layer, int percent) { transparency.put(layer, percent); }

    public WSIMapRasterLayerTimeDisplayMode getActiveRasterLayerTimeDisplayMode() { return timeMode; }

    public void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode mode) {
        timeMode = mode;
        tell(d -> d.onActiveRasterLayerTimeDisplayModeChanged(mode));
    }

    public WSIMapRasterLayerDataDisplayMode getActiveRasterLayerDataDisplayMode() { return dataMode; }

    public void setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode mode) {
        dataMode = mode;
        handler.removeCallbacks(tick);
        if (mode == WSIMapRasterLayerDataDisplayMode.LOOPING) handler.postDelayed(tick, FRAME_MILLIS);
        tell(d -> d.onActiveRasterLayerDataDisplayModeChanged(mode));
    }

    /** 0 means no limit. */
    public void setFrameLimitForLooping(int limit) { frameLimit = limit; }

    /** Snaps to the newest frame at or before the time (FLOOR is the only mode). */
    public void setActiveRasterLayerTilesTime(long timeMillis, WSIMapSelectMode mode) {
        tilesTime = timeMillis - timeMillis % FRAME_STEP;
        frame = frameCount() - 1;
        reportFrame();
    }

    private int frameCount() { return frameLimit > 0 ? Math.min(frameLimit, PAST_FRAMES) : PAST_FRAMES; }

    private void reportFrame() {
        int count = frameCount(), index = frame;
        long time = tilesTime - (count - 1 - index) * FRAME_STEP;
        tell(d -> d.onActiveRasterLayerTilesFrameChanged(index, count, time, time, new WSIRasterLayerLoopTimes(count)));
    }

    public WSIMarkerView addMarker(WSIMarkerViewOptions options) {
        WSIMarkerView marker = new WSIMarkerView(options);
        markers.add(marker);
        return marker;
    }

    public void removeMarker(WSIMarkerView marker) { markers.remove(marker); }

    public List<WSIMarkerView> getMarkers() { return Collections.unmodifiableList(markers); }

    private double pixelsPerDegree() { return 256 * Math.pow(2, camera.getZoom()) / 360; }

    /** Null until the view has a size. */
    public LatLngBounds getScreenBounds() {
        if (view.getWidth() == 0 || view.getHeight() == 0) return null;
        double ppd = pixelsPerDegree(), lat = camera.getTarget().getLatitude(), lng = camera.getTarget().getLongitude();
        double dLat = view.getHeight() / 2.0 / ppd, dLng = view.getWidth() / 2.0 / ppd;
        return new LatLngBounds(new com.google.android.gms.maps.model.LatLng(Math.max(-90, lat - dLat), lng - dLng),
                new com.google.android.gms.maps.model.LatLng(Math.min(90, lat + dLat), lng + dLng));
    }

    /** In the coordinates of the map view's parent. */
    public PointF convertToScreenLocation(LatLng latLng) {
        double ppd = pixelsPerDegree();
        return new PointF((float) (view.getX() + view.getWidth() / 2.0 + (latLng.getLongitude() - camera.getTarget().getLongitude()) * ppd),
                (float) (view.getY() + view.getHeight() / 2.0 - (latLng.getLatitude() - camera.getTarget().getLatitude()) * ppd));
    }

    LatLng latLngAt(float x, float y) {
        double ppd = pixelsPerDegree();
        return new LatLng(camera.getTarget().getLatitude() - (y - view.getHeight() / 2.0) / ppd,
                camera.getTarget().getLongitude() + (x - view.getWidth() / 2.0) / ppd);
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        delegate = null;
    }
}
