/*
 * Outcome of an authorization attempt: a status, a message, and possibly a user.
 */
package com.obdaro.paywall;

import com.google.common.base.Optional;

public interface PaywallAuthorization {
    enum Status { AUTHORIZED, UNAUTHORIZED, ERROR }

    Status getStatus();

    String getMessage();

    Optional<PaywallUser> getUser();
}
