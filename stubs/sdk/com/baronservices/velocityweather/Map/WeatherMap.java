// Stand-in for the Baron VelocityWeather map SDK (not served): no tiles are drawn; it keeps the state set and calls the listeners.
package com.baronservices.velocityweather.Map;

import com.baronservices.velocityweather.Core.ProductInstance;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface WeatherMap {
    interface OnCreateWeatherMapListener {
        void onWeatherMapReady();

        void onWeatherMapLoaded(Throwable error);
    }

    interface OnWeatherMapDelegate {
        /** timelineState: 0 or 1 while playing (this stand-in sends 0), 2 stopped. */
        void onTimelineStateChanged(int timelineState, ProductInstance selectedInstance, int progress);
    }

    interface AnimationLoadingProgressListener {
        void onProgressChanged(int totalProgress);
    }

    interface OnWeatherMapProductInstancesListener {
        void onProductInstancesUpdate(Layer layer, List<ProductInstance> productInstances);
    }

    interface OnWeatherMapLongClickListener {
        void onWeatherMapLongClick(LatLng location);
    }
}
