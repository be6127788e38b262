// Stand-in for the Amazon A9 ads SDK (not served): every bid request answers NO_FILL.
package com.amazon.device.ads;

/**
 * Only CUSTOM; the SDK has more.
 */
public enum MRAIDPolicy { CUSTOM }
