/*
 * Immutable result of asking for one item behind the paywall, pairing the decision with the meter
 * state.
 */
package com.obdaro.paywall;

import com.obdaro.paywall.meter.MeterStatus;

/** The answer to a request for one item: the result and the meter after it. */
public class PaywallResponse {
    /**
     * ALLOWED_BY_METER and DENIED_BY_METER mark decisions the meter made; DENIED_BY_METER is the
     * only refusal.
     */
    public enum Result { ALLOWED, ALLOWED_BY_METER, DENIED_BY_METER }

    private final Result requestResult;
    private final MeterStatus meterStatus;

    public PaywallResponse(Result requestResult, MeterStatus meterStatus) {
        this.requestResult = requestResult;
        this.meterStatus = meterStatus;
    }

    public Result getRequestResult() {
        return requestResult;
    }

    public MeterStatus getMeterStatus() {
        return meterStatus;
    }
}
