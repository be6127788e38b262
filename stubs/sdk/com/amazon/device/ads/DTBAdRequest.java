// Stand-in for the Amazon A9 ads SDK (not served): every bid request answers NO_FILL.
package com.amazon.device.ads;

import android.content.Context;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest(Context context) {}

    public void setSizes(DTBAdSize... sizes) { this.sizes = sizes; }

    /**
     * Answers NO_FILL at once instead of a network bid.
     */
    public void loadAd(DTBAdCallback callback) {
        callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No bid for " + sizes.length + " size(s)"));
    }
}
