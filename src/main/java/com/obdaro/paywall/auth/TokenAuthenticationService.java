/*
 * Splits web login into two steps for the caller. The two getters say which page opens the login
 * and which host its redirect goes to. That redirect URL is then passed to
 * processResponseForAuthorization.
 */
package com.obdaro.paywall.auth;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;

/** Web login: the page at getAuthenticateUrl redirects to getRedirectHost with a code. */
public interface TokenAuthenticationService extends AuthenticationService {
    String getAuthenticateUrl();

    String getRedirectHost();

    /** Exchanges the redirect URL's code for a token and checks access; blocks on the network. */
    PaywallAuthorization processResponseForAuthorization(String url);
}
