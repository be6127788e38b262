/*
 * Keeps in memory, under the instance lock, which item ids count against the current period. Each
 * request is answered with a PaywallResponse that carries a fresh MeterStatus snapshot.
 */
package com.obdaro.paywall.meter;

import com.obdaro.paywall.PaywallResponse;
import com.obdaro.paywall.PaywallResponse.Result;

import java.util.HashSet;
import java.util.Set;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

/**
 * Lets an unpaid reader open up to limit different items per period of periodDays; an item already
 * counted in the period stays open. The period starts at the first request and after each reset.
 */
public class MeterPolicy {
    private final int limit;
    private final int periodDays;
    private final Set<String> counted = new HashSet<>();
    private Instant periodStart;

    public MeterPolicy(int limit, int periodDays) {
        this.limit = limit;
        this.periodDays = periodDays;
    }

    public synchronized PaywallResponse requestItemAccess(String id, Instant now) {
        // The reset check runs before counting, and isBefore is strict, so a request at exactly
        // periodStart plus periodDays opens a new period. With periodDays 30 and a first request
        // on day 0, a request on day 30 clears the set and becomes the new start.
        if (periodStart == null || !now.isBefore(getReset())) {
            periodStart = now;
            counted.clear();
        }
        Result result;
        if (counted.contains(id)) {
            result = Result.ALLOWED;
        } else if (counted.size() < limit) {
            counted.add(id);
            result = Result.ALLOWED_BY_METER;
        } else {
            result = Result.DENIED_BY_METER;
        }
        return new PaywallResponse(result, new MeterStatus(limit, counted.size(), getReset()));
    }

    private Instant getReset() {
        return periodStart.plus(Duration.ofDays(periodDays));
    }
}
