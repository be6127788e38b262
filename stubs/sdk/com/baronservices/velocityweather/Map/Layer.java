// Stand-in for the Baron VelocityWeather map SDK (not served): no tiles are drawn; it keeps the state set and calls the listeners.
package com.baronservices.velocityweather.Map;

public class Layer {
    private final String productCode;
    private float opacity;

    public Layer(String productCode, float opacity) {
        this.productCode = productCode;
        this.opacity = opacity;
    }

    public String getProductCode() { return productCode; }

    public float getOpacity() { return opacity; }

    public void setOpacity(float opacity) { this.opacity = opacity; }
}
