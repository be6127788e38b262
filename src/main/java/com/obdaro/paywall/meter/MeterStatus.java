/*
 * An immutable snapshot of the meter. Count is the number of distinct ids counted so far in the
 * period. Reset is the instant from which the next request starts a new period and a fresh count.
 */
package com.obdaro.paywall.meter;

import org.threeten.bp.Instant;

/** The meter after a request: items counted of the limit, and when the count resets. */
public class MeterStatus {
    private final int limit;
    private final int count;
    private final Instant reset;

    public MeterStatus(int limit, int count, Instant reset) {
        this.limit = limit;
        this.count = count;
        this.reset = reset;
    }

    public int getLimit() {
        return limit;
    }

    public int getCount() {
        return count;
    }

    public Instant getReset() {
        return reset;
    }
}
