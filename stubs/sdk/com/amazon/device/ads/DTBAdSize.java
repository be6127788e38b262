// Stand-in for the Amazon A9 ads SDK (not served): every bid request answers NO_FILL.
package com.amazon.device.ads;

import org.json.JSONObject;

public class DTBAdSize {
    /**
     * Discards size and slot, which the SDK keeps.
     */
    public DTBAdSize(int width, int height, String slotUUID) {}

    public void setPubSettings(JSONObject pubSettings) {}

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int playerWidth, int playerHeight, String slotUUID) { super(playerWidth, playerHeight, slotUUID); }
    }
}
