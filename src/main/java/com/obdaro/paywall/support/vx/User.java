/*
 * Holds a logged-in paywall user: the account data from the access check, the bearer token, and
 * the auth stamp. The builder sets only the data and token, so a freshly built User has null auth
 * data until the package-private setter runs.
 */
package com.obdaro.paywall.support.vx;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.PaywallUser;

public class User implements PaywallUser {
    private UserData user;
    private String authToken;
    private AuthData authData;

    private User(Builder builder) {
        user = builder.user;
        authToken = builder.token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public AuthData getAuthData() {
        return authData;
    }

    void setAuthData(AuthData authData) {
        this.authData = authData;
    }

    public UserData getUser() {
        return user;
    }

    @Override
    public String getName() {
        // Returns null when no account data is set; otherwise the first and last names joined by
        // one space.
        return user == null ? null : (user.firstName + " " + user.lastName);
    }

    @Override
    public String getId() {
        return user == null ? null : user.uid;
    }

    @Override
    public String getAuthToken() {
        // Kept with the saved user so a reloaded session still has its token; the service discards
        // stored users whose token is null or empty.
        return authToken;
    }

    public static final class Builder {
        private UserData user;
        private String token;

        private Builder() {
        }

        public Builder user(UserData val) {
            user = val;
            return this;
        }

        public Builder authToken(String val) {
            token = val;
            return this;
        }

        public User build() {
            return new User(this);
        }
    }
}
