/*
 * An immutable PaywallAuthorization that can only be made through newBuilder(), the setters and
 * then build(). The private constructor copies the builder's three fields into final ones. The
 * user starts as Optional.absent(), so a builder that never calls userOptional gives an absent
 * user rather than null. Status and message stay null unless they are set.
 */
package com.obdaro.paywall.internal;

import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.google.common.base.Optional;

public class PaywallAuthData implements PaywallAuthorization {
    private final Status status;
    private final String message;
    private final Optional<PaywallUser> user;

    /**
     * Copies the values by reference at build time. Later setter calls on the same builder
     * therefore do not change an object it has already built, so one builder can produce several
     * variants.
     */
    private PaywallAuthData(Builder builder) {
        status = builder.status;
        message = builder.message;
        user = builder.user;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Optional<PaywallUser> getUser() {
        return user;
    }

    public static final class Builder {
        private Status status;
        private String message;
        private Optional<PaywallUser> user = Optional.absent();

        private Builder() {
        }

        public Builder status(Status val) {
            status = val;
            return this;
        }

        public Builder message(String val) {
            message = val;
            return this;
        }

        public Builder userOptional(Optional<PaywallUser> val) {
            user = val;
            return this;
        }

        public PaywallAuthData build() {
            return new PaywallAuthData(this);
        }
    }
}
