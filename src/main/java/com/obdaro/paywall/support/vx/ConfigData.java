/*
 * Holds the settings the service needs: the host it talks to, the client id and secret used in the
 * token exchange, and the resource id used in the access check. The login validity period is kept
 * by the superclass. Instances come from the constructors or from the nested builder, which
 * collects values with chained setters and passes itself to a private constructor.
 */
package com.obdaro.paywall.support.vx;

import com.obdaro.paywall.support.ServiceConfigData;
import com.google.gson.annotations.SerializedName;

public class ConfigData extends ServiceConfigData {
    /**
     * Gson annotations fix the JSON key for each field, so renaming a field does not change the
     * stored or parsed form.
     */
    @SerializedName("host") private String host;
    @SerializedName("clientId") private String clientId;
    @SerializedName("resourceId") private String resourceId;
    @SerializedName("clientSecret") private String clientSecret;

    public ConfigData(int loginValidDurationDays, String host, String clientId, String resourceId, String clientSecret) {
        super(loginValidDurationDays);
        this.host = host;
        this.clientId = clientId;
        this.resourceId = resourceId;
        this.clientSecret = clientSecret;
    }

    /**
     * Package-private shortcut that fixes the login validity period at 100 days.
     */
    ConfigData(String host, String clientId, String resourceId, String clientSecret) {
        this(100, host, clientId, resourceId, clientSecret);
    }

    private ConfigData(Builder builder) {
        super(builder.loginValidDurationDays);
        host = builder.host;
        clientId = builder.clientId;
        resourceId = builder.resourceId;
        clientSecret = builder.clientSecret;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Starts a builder from an existing config, taking its host, client id, resource id and
     * secret, so one value can be changed and the rest kept.
     */
    public static Builder newBuilder(ConfigData copy) {
        Builder builder = new Builder();
        builder.host = copy.host;
        builder.clientId = copy.clientId;
        builder.resourceId = copy.resourceId;
        builder.clientSecret = copy.clientSecret;
        return builder;
    }

    public String getHost() {
        return host;
    }

    public String getClientId() {
        return clientId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * Each build call makes a new config from the values set so far. Unset strings stay null and
     * an unset period stays zero.
     */
    public static final class Builder {
        private int loginValidDurationDays;
        private String host;
        private String clientId;
        private String resourceId;
        private String clientSecret;

        private Builder() {
        }

        public Builder loginValidDurationDays(int val) {
            loginValidDurationDays = val;
            return this;
        }

        public Builder host(String val) {
            host = val;
            return this;
        }

        public Builder clientId(String val) {
            clientId = val;
            return this;
        }

        public Builder resourceId(String val) {
            resourceId = val;
            return this;
        }

        public Builder clientSecret(String val) {
            clientSecret = val;
            return this;
        }

        public ConfigData build() {
            return new ConfigData(this);
        }
    }
}
