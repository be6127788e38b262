/*
 * Adds to AuthenticationService one synchronous call that turns a user name and a password into a
 * PaywallAuthorization.
 */
package com.obdaro.paywall.auth;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;

/** Login with a user name and password; blocks on the network. */
public interface BasicAuthenticationService extends AuthenticationService {
    PaywallAuthorization authorize(String username, String password);
}
