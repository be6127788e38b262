// Stand-in for the Baron VelocityWeather map SDK (not served): no tiles are drawn; it keeps the state set and calls the listeners.
package com.baronservices.velocityweather.Map.TileProductLayer;

import com.baronservices.velocityweather.Map.Layer;

public class TileProductLayer extends Layer {
    private final boolean animated;

    public TileProductLayer(String productCode, float opacity, boolean animated) {
        super(productCode, opacity);
        this.animated = animated;
    }

    public boolean isAnimated() { return animated; }
}
