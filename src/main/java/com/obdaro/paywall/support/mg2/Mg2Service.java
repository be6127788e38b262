/*
 * Logs a user in against the backend with two blocking HTTP POSTs. The first authenticates the
 * credentials and yields a customer registration id. The second asks whether that customer holds
 * the configured entitlement. Only a user who passes both is stamped with an auth time and kept as
 * the active user in a file-backed UserStore. The constructor re-checks any stored user with the
 * entitlement call, so building this object can make a network request. getAuthorizedUser and
 * logout read and clear the same store, and every request carries the ConfigData header set.
 */
package com.obdaro.paywall.support.mg2;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.auth.BasicAuthenticationService;
import com.obdaro.paywall.internal.PaywallAuthData;
import com.obdaro.paywall.internal.UserStore;
import com.obdaro.paywall.internal.Utils;
import com.google.common.base.Optional;
import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.threeten.bp.Clock;

public class Mg2Service implements BasicAuthenticationService
{
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private ConfigData configData;
    private UserStore userStore;
    private Clock clock;
    private OkHttpClient network;

    public Mg2Service(ConfigData configData, File userCacheFile, Clock clock, OkHttpClient network)
    {
        this.configData = configData;
        // The store is created before the active-user lookup below because that lookup reads
        // through it.
        this.userStore = new Mg2UserStore(userCacheFile);
        this.clock = clock;
        this.network = network;

        //IMPORTANT THIS WILL TELL THE USER NOT AUTHORIZED IF IT HAS BEEN A WHILE SINCE THE PRODUCT HAS BEEN USED
        Optional<PaywallUser> user = userStore.getActiveUser(clock, configData.getLoginValidDurationDays());

        /**
         * On intialization of the service check to see if the persisted user is still authorized
         */
        if (user.isPresent() && !getUserAuthorization((User) user.get()))
        {
            // getUserAuthorization returns false on network errors and non-200 replies as well as
            // on a real refusal, so a passing failure also clears the stored user.
            logout();
        }
    }

    @Override
    public AuthenticationService.ProcessType getType()
    {
        return AuthenticationService.ProcessType.BASIC;
    }

    @Override
    public PaywallAuthorization authorize(String username, String password)
    {
        PaywallAuthData result;
        try
        {
            //by default the full auth token will be our basic auth token
            String fullAuthToken = generateAuthToken(username, password);
            // An IOException from here is caught below and becomes an UNAUTHORIZED result whose
            // message starts with "Error: ".
            Optional<User> userOptional = authenticateUser(username, password);

            if (userOptional.isPresent())
            {
                User user = userOptional.get();

                // False covers both a missing entitlement and a failed call, and both give the
                // same "USER UNAUTHORIZED" result with nothing persisted.
                if (getUserAuthorization(user))
                {
                    // The login time comes from the injected clock, and the same clock is passed
                    // to getActiveUser together with the validity days.
                    AuthData data = AuthData.createAuthAt(clock.millis());
                    // This replaces any token on the parsed user with Base64 of
                    // "username:password": "a" and "b" give "a:b", which encodes to "YTpi".
                    user.setAuthToken(fullAuthToken);
                    user.authData = data;
                    userStore.setActiveUser(user);
                    result = PaywallAuthData.newBuilder().message("OK").userOptional(Optional.of((PaywallUser) user))
                                            .status(PaywallAuthorization.Status.AUTHORIZED).build();
                }
                else
                {
                    result = PaywallAuthData.newBuilder().message("USER UNAUTHORIZED")
                                            .status(PaywallAuthorization.Status.UNAUTHORIZED).userOptional(
                                    Optional.<PaywallUser>absent()).build();
                }


            }
            else
            {
                result = PaywallAuthData.newBuilder().message("AUTHENTICATION FAILED")
                                        .userOptional(Optional.<PaywallUser>absent()).status(
                        PaywallAuthorization.Status.UNAUTHORIZED).build();
            }
        }
        catch (Exception e)
        {
            // Every exception, including runtime ones, ends here, so authorize always returns a
            // result and never throws.
            e.printStackTrace();
            result = PaywallAuthData.newBuilder().message("Error: " + e.getMessage())
                                    .userOptional(Optional.<PaywallUser>absent()).status(
                    PaywallAuthorization.Status.UNAUTHORIZED).build();
        }
        return result;
    }

    private String generateAuthToken(String username, String password)
    {
        // getBytes uses the platform default charset, so non-ASCII credentials encode according to
        // that charset.
        return BaseEncoding.base64().encode((username + ":" + password).getBytes());
    }

    private Optional<User> authenticateUser(String username, String password) throws IOException
    {
        JsonObject postObject = new JsonObject();
        postObject.addProperty("LoginName", username);
        postObject.addProperty("Password", password);

        RequestBody authUserBody = RequestBody.create(JSON, postObject.toString());
        // The Authorization header carries the service's bearer token from ConfigData, not the
        // user's credentials, which travel in the JSON body.
        Request request = new Request.Builder().url(configData.getAuthenticateUrl())
                                               .header("Authorization", configData.getAuthToken())
                                               .header("X-SourceSystem", configData.getSourceSystem())
                                               .header("X-MediaGroupCode", configData.getMediaGroup())
                                               .header("X-ClientCode", configData.getClientCode())
                                               .header("X-PaperCode", configData.getPaperCode()).post(authUserBody)
                                               .build();

        // execute blocks the calling thread until the response arrives.
        Response authUserResponse = network.newCall(request).execute();
        int statusCode = authUserResponse.code();
        Gson gson = Utils.gson();
        // Any status other than 200 gives an absent result and no exception.
        if (statusCode == 200)
        {
            // Gson fills only the "Result" field, so authToken and authData stay null until
            // authorize sets them.
            User user = gson.fromJson(authUserResponse.body().charStream(), User.class);
            //a response without a result means the login was rejected
            return (user.getResult() == null) ? Optional.<User>absent() : Optional.of(user);
        }
        return Optional.<User>absent();
    }

    private boolean getUserAuthorization(User user)
    {
        // Stays false unless a 200 reply says the user is authorized.
        boolean authorized = false;
        try
        {
            JsonObject postpermObject = new JsonObject();
            // authenticateUser only returns users that have a Result, so getId does not hit a null
            // result on that path.
            postpermObject.addProperty("CustomerRegistrationId", user.getId());
            postpermObject.addProperty("EntitlementCode", configData.getEntitlementCode());
            postpermObject.addProperty("Device", "Android-User-Agent");

            RequestBody authUserPremissionBody = RequestBody.create(JSON, postpermObject.toString());
            Request request = new Request.Builder().url(configData.getAuthorizeUrl())
                                                   .header("Authorization", configData.getAuthToken())
                                                   .header("X-SourceSystem", configData.getSourceSystem())
                                                   .header("X-MediaGroupCode", configData.getMediaGroup())
                                                   .header("X-ClientCode", configData.getClientCode())
                                                   .header("X-PaperCode", configData.getPaperCode())
                                                   .post(authUserPremissionBody).build();

            Response authPermissionResponse = network.newCall(request).execute();
            final int statusCode = authPermissionResponse.code();
            final Gson gson = Utils.gson();
            if (statusCode == 200)
            {
                AuthResponse authResponse = gson.fromJson(authPermissionResponse.body().charStream(),
                                                          AuthResponse.class);
                // A 200 reply without a "Result" object throws NullPointerException here, which
                // the catch turns into false.
                authorized = authResponse.getResult().getAuthorized();
            }
        }
        catch (Exception e)
        {
            // The exception is swallowed, so callers cannot tell a failure from a refusal.
            e.printStackTrace();
        }
        return authorized;
    }

    @Override
    public Optional<PaywallUser> getAuthorizedUser()
    {
        // Applies the same validity window as the check in the constructor.
        return userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
    }

    @Override
    public void logout()
    {
        userStore.removeUser();
    }

    /**
     * Serializes and deserializes against the User type so the casts elsewhere in this class
     * always hold.
     */
    private class Mg2UserStore extends UserStore
    {
        public Mg2UserStore(File activeUserFile)
        {
            super(activeUserFile);
        }

        @Override
        public String converUserToJson(final PaywallUser user)
        {
            return Utils.gson().toJson(user, User.class);
        }

        @Override
        public PaywallUser converUserFromJson(final String userJson)
        {
            return Utils.gson().fromJson(userJson, User.class);
        }
    }

    /**
     * Gson mapping of the entitlement reply; only the result decides authorization, and the errors
     * are not read in this class.
     */
    public class AuthResponse
    {
        @SerializedName("Result")
        private AuthResult result;

        @SerializedName("Errors")
        private List<AuthError> errors;

        public List<AuthError> getErrors()
        {
            return errors;
        }

        public AuthResult getResult()
        {
            return result;
        }
    }

    public class AuthError
    {
        @SerializedName("Code")
        private String code;

        @SerializedName("Message")
        private String message;

        public String getMessage()
        {
            return message;
        }

        public String getCode()
        {
            return code;
        }
    }

    public class AuthResult
    {
        /**
         * A reply without "IsAuthorized" leaves this false.
         */
        @SerializedName("IsAuthorized")
        private boolean authorized;

        public boolean getAuthorized()
        {
            return authorized;
        }
    }
}
