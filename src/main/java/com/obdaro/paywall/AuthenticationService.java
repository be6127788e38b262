/*
 * Contract for a login service: its process type, the currently valid user, and logout.
 */
package com.obdaro.paywall;

import com.google.common.base.Optional;

public interface AuthenticationService {
    enum ProcessType { BASIC, TOKEN }

    ProcessType getType();

    /** The stored user while its login is still valid. */
    Optional<PaywallUser> getAuthorizedUser();

    void logout();
}
