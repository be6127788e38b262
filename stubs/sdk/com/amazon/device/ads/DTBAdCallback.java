// Stand-in for the Amazon A9 ads SDK (not served): every bid request answers NO_FILL.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(AdError error);
}
