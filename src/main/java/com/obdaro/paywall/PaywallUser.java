/*
 * Contract for a signed-in paywall user: name, id, token and auth time.
 */
package com.obdaro.paywall;

public interface PaywallUser {
    String getName();

    String getId();

    String getAuthToken();

    AuthData getAuthData();
}
