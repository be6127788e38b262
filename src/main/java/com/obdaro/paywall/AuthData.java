/*
 * Records the moment a user was authorized, in the millis given to createAuthAt.
 */
package com.obdaro.paywall;

/** When a user was authorized; stored with the user so a login can expire. */
public class AuthData {
    private final boolean authorized;
    private final long authorizedAt;

    /**
     * Private, so createAuthAt is the only way to build one here, and it always sets authorized to
     * true.
     */
    private AuthData(boolean authorized, long authorizedAt) {
        this.authorized = authorized;
        this.authorizedAt = authorizedAt;
    }

    public static AuthData createAuthAt(long millis) {
        return new AuthData(true, millis);
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public long getAuthorizedAt() {
        return authorizedAt;
    }

    @Override
    public String toString() {
        return "authorized:" + authorized + " at:" + authorizedAt;
    }
}
