/*
 * Represents a backend-authenticated user as a PaywallUser. Gson fills the "Result" object from
 * the authenticate reply, and the service then sets the auth token and auth data. Its identity
 * comes from the customer registration id inside Result, while the name is the same constant for
 * every user.
 */
package com.obdaro.paywall.support.mg2;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.PaywallUser;
import com.google.gson.annotations.SerializedName;

public class User implements PaywallUser
{
    /**
     * This field is static and non-final, so reassigning it renames every user returned by
     * getName.
     */
    public static String MG2_USER_NAME = "MG2_USER";

    @SerializedName("Result")
    private Result result;
    public AuthData authData;

    //FIXME: Should be final but... need to refactor Mg2Service
    private String authToken;

    /**
     * The constructor is public, but a Builder can only come from newBuilder because the Builder
     * constructor is private.
     */
    public User(Builder builder)
    {
        this.authToken = builder.authToken;
        this.result = builder.result;
    }

    public Result getResult()
    {
        return result;
    }

    public void setAuthToken(String authToken)
    {
        this.authToken = authToken;
    }

    @Override
    public String getName()
    {
        return MG2_USER_NAME;
    }

    @Override
    public String getId()
    {
        // Throws NullPointerException when no Result was set, as with a builder that never called
        // result.
        return result.customerRegistrationId;
    }

    @Override
    public String getAuthToken()
    {
        return authToken;
    }

    @Override
    public AuthData getAuthData()
    {
        return authData;
    }

    @Override
    public String toString()
    {
        // The output includes the raw auth token value.
        return "name:" + getName()
                + "\n" + "custRegId:" + getId()
                + "\n" + "authToken:" + getAuthToken()
                + "\n" + "authData:" + getAuthData();
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    /**
     * This is a non-static inner class whose fields are written only by Gson, and only
     * customerRegistrationId is read in this file.
     */
    public class Result
    {
        @SerializedName("Authenticated")
        private boolean authenticated;

        @SerializedName("CustomerRegistrationId")
        private String customerRegistrationId;
    }

    public static final class Builder
    {
        private Result result;
        private String authToken;

        private Builder()
        {
        }

        public Builder result(Result val)
        {
            result = val;
            return this;
        }

        public Builder authToken(String val)
        {
            authToken = val;
            return this;
        }

        public User build()
        {
            return new User(this);
        }
    }
}
