// Stand-in for the Baron VelocityWeather map SDK (not served): no tiles are drawn; it keeps the state set and calls the listeners.
package com.baronservices.velocityweather.Core;

/** One frame of a product's timeline. */
public class ProductInstance {
    public final long timeMillis;

    public ProductInstance(long timeMillis) { this.timeMillis = timeMillis; }
}
