/*
 * Holds the settings for calling the paywall backend: base URL, service token, the codes sent as
 * request headers, and the login validity period kept by ServiceConfigData. The public constructor
 * removes one trailing slash from the base URL so that the two URL getters can append paths. The
 * Builder route copies values as they are and does not normalize. newBuilder(copy) copies every
 * string field but not loginValidDurationDays, so a rebuilt copy falls back to 0 unless that value
 * is set again.
 */
package com.obdaro.paywall.support.mg2;

import com.obdaro.paywall.support.ServiceConfigData;

public class ConfigData extends ServiceConfigData
{
    private String baseUrl;
    private String authToken;
    private String sourceSystem;
    private String mediaGroup;
    private String clientCode;
    private String paperCode;
    private String entitlementCode;

    /**
     * baseUrl must be non-null and non-empty, because an empty string throws
     * StringIndexOutOfBoundsException at charAt(-1). Only one slash is removed: "host/api//"
     * becomes "host/api/".
     */
    public ConfigData(int loginValidDurationDays, String baseUrl, String authToken, String sourceSystem,
                      String mediaGroup, String clientCode, String paperCode, String entitlementCode)
    {
        super(loginValidDurationDays);

        //strip a trailing slash so paths can be appended directly
        this.baseUrl = (baseUrl.charAt(baseUrl.length() - 1) == '/') ? baseUrl.substring(0, baseUrl.length() - 1)
                                                                     : baseUrl;
        this.authToken = authToken;
        this.sourceSystem = sourceSystem;
        this.mediaGroup = mediaGroup;
        this.clientCode = clientCode;
        this.paperCode = paperCode;
        this.entitlementCode = entitlementCode;
    }

    ConfigData(String baseUrl, String authToken, String sourceSystem, String mediaGroup, String clientCode,
                     String paperCode, String entitlementCode)
    {
        // The package-private form fixes the login validity at 100 days.
        this(100, baseUrl, authToken, sourceSystem, mediaGroup, clientCode, paperCode,
             entitlementCode);
    }

    /**
     * No slash stripping happens here, so a builder baseUrl of "host/" gives "host//Authenticate".
     */
    private ConfigData(Builder builder)
    {
        super(builder.loginValidDurationDays);
        baseUrl = builder.baseUrl;
        authToken = builder.authToken;
        sourceSystem = builder.sourceSystem;
        mediaGroup = builder.mediaGroup;
        clientCode = builder.clientCode;
        paperCode = builder.paperCode;
        entitlementCode = builder.entitlementCode;
    }

    public String getAuthenticateUrl()
    {
        return baseUrl + "/Authenticate";
    }

    public String getAuthorizeUrl()
    {
        return baseUrl + "/DigitalAccess";
    }

    public String getAuthToken()
    {
        // The stored token is raw, and the "bearer " prefix is added on every read so the value
        // can go straight into an Authorization header.
        return "bearer " + authToken;
    }

    public String getSourceSystem()
    {
        return sourceSystem;
    }

    public String getClientCode()
    {
        return clientCode;
    }

    public String getMediaGroup()
    {
        return mediaGroup;
    }

    public String getPaperCode()
    {
        return paperCode;
    }

    public String getEntitlementCode()
    {
        return entitlementCode;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    /**
     * loginValidDurationDays is not copied, so the builder keeps its default of 0 for that field.
     */
    public static Builder newBuilder(ConfigData copy)
    {
        Builder builder = new Builder();
        builder.baseUrl = copy.baseUrl;
        builder.authToken = copy.authToken;
        builder.sourceSystem = copy.sourceSystem;
        builder.mediaGroup = copy.mediaGroup;
        builder.clientCode = copy.clientCode;
        builder.paperCode = copy.paperCode;
        builder.entitlementCode = copy.entitlementCode;
        return builder;
    }

    public static final class Builder
    {
        /**
         * This stays 0 unless it is set, and build passes it to ServiceConfigData unchanged.
         */
        private int loginValidDurationDays;
        private String baseUrl;
        private String authToken;
        private String sourceSystem;
        private String mediaGroup;
        private String clientCode;
        private String paperCode;
        private String entitlementCode;

        private Builder()
        {
        }

        public Builder loginValidDurationDays(int val)
        {
            loginValidDurationDays = val;
            return this;
        }

        public Builder baseUrl(String val)
        {
            baseUrl = val;
            return this;
        }

        public Builder authToken(String val)
        {
            authToken = val;
            return this;
        }

        public Builder sourceSystem(String val)
        {
            sourceSystem = val;
            return this;
        }

        public Builder mediaGroup(String val)
        {
            mediaGroup = val;
            return this;
        }

        public Builder clientCode(String val)
        {
            clientCode = val;
            return this;
        }

        public Builder paperCode(String val)
        {
            paperCode = val;
            return this;
        }

        public Builder entitlementCode(String val)
        {
            entitlementCode = val;
            return this;
        }

        public ConfigData build()
        {
            return new ConfigData(this);
        }
    }
}
