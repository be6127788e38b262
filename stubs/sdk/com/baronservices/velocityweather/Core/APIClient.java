// Stand-in for the Baron VelocityWeather map SDK (not served): no tiles are drawn; it keeps the state set and calls the listeners.
package com.baronservices.velocityweather.Core;

public final class APIClient {
    private static final APIClient INSTANCE = new APIClient();

    public static APIClient getInstance() { return INSTANCE; }

    /**
     * Keeps neither key, unlike the SDK.
     */
    public void setKeyAndSecret(String accessKey, String secretKey) {}
}
