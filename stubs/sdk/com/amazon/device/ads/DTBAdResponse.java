// Stand-in for the Amazon A9 ads SDK (not served): every bid request answers NO_FILL.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.Map;

public class DTBAdResponse {
    /**
     * Always empty, unlike real bids.
     */
    public Map<String, String> getDefaultVideoAdsRequestCustomParams() { return Collections.emptyMap(); }
}
