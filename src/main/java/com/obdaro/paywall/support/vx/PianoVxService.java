/*
 * Runs a token-based paywall login: it hands out a login page address, and when the browser
 * returns to the fixed redirect address, it turns that address into a logged-in user.
 * processResponseForAuthorization drives the chain. authenticateWithUrl takes the one-time code
 * from the redirect, authenticateWithCode swaps it for an access token by form POST, and
 * requestUserWithToken checks access with that token and builds a User. A granted user is saved
 * through a file-backed UserStore, which getAuthorizedUser and logout later read and clear using
 * the injected clock and the configured validity period.
 */
package com.obdaro.paywall.support.vx;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.auth.TokenAuthenticationService;
import com.obdaro.paywall.internal.PaywallAuthData;
import com.obdaro.paywall.internal.UserStore;
import com.obdaro.paywall.internal.Utils;
import com.google.common.base.Optional;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.threeten.bp.Clock;

public class PianoVxService implements TokenAuthenticationService {

    /**
     * The redirect URI is sent both in the login URL and in the token POST, and the OAuth code
     * exchange expects the two to be identical. getRedirectHost exposes its host.
     */
    private static final String REDIRECT_URI_STRING = "https://www.redirect.example";
    private static final String REDIRECT_HOST_STRING = "www.redirect.example";
    /**
     * A configured host equal to ID_HOST selects the id/api/v1/identity paths; any other host gets
     * the api/v3 and checkout paths.
     */
    private static final String ID_HOST = "id.tinypass.com";
    /**
     * The access check always goes to API_HOST, whatever host is configured.
     */
    private static final String API_HOST = "api.tinypass.com";
    private static final String REDIRECT_PARAMETER_TOKEN_KEY = "code";
    private static final String AUTH_HEADER_FORMAT = "Basic %s";
    private final Gson gson = new Gson();
    private ConfigData configData;
    private UserStore userStore;
    private Clock clock;
    private OkHttpClient network;
    /**
     * Built once from the configured host with the https scheme; every login and token URL except
     * the access check starts from it.
     */
    private final HttpUrl baseUrl;

    /**
     * Used only for the access check URL; the constructor builds baseUrl the same way inline.
     */
    private static HttpUrl getDefaultUrl(String host) {
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme("https");
        builder.host(host);
        return builder.build();
    }

    /**
     * The file is handed to a private UserStore subclass that saves users as User JSON. The
     * cleanup below reads the store right away, with the same clock and validity period as
     * getAuthorizedUser.
     */
    public PianoVxService(ConfigData configData, File file, Clock clock, OkHttpClient network) {
        this.configData = configData;
        this.userStore = new PianoVxUserStore(file);
        this.clock = clock;
        this.network = network;
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme("https");
        builder.host(configData.getHost());
        baseUrl = builder.build();

        // A stored user without an auth token cannot be used, so drop it
        Optional<PaywallUser> activeUser = userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
        // The cast relies on the store holding User objects, which is what PianoVxUserStore reads
        // back. A null token and an empty token are both treated as missing.
        if(activeUser.isPresent() && (((User)activeUser.get()).getAuthToken()==null || "".equals(((User)activeUser.get()).getAuthToken()))){
            logout();
        }
    }

    private static HttpUrl getHttpUrlForAuthenticate(HttpUrl baseUrl) {
        HttpUrl.Builder builder;
        if(baseUrl.host().equals(ID_HOST)){
            builder = baseUrl.newBuilder()
                    .addPathSegment("id")
                    .addPathSegment("api")
                    .addPathSegment("v1")
                    .addPathSegment("identity")
                    .addPathSegment("vxauth")
                    .addPathSegment("token");
        }else{
            builder = baseUrl.newBuilder()
                    .addPathSegment("api")
                    .addPathSegment("v3")
                    .addPathSegment("oauth")
                    .addPathSegment("authToken");

        }
        return builder.build();
    }

    /**
     * Authorization-code grant: the client credentials go in the form body rather than in a
     * header, and the redirect URI is the same constant used in getAuthenticateUrl.
     */
    private static RequestBody getBodyForAuthenticatePost(ConfigData configData, String code) {
        FormBody.Builder body = new FormBody.Builder()
                .add("client_id", configData.getClientId())
                .add("client_secret", configData.getClientSecret())
                .add("code", code)
                .add("grant_type", "authorization_code")
                .add("redirect_uri", REDIRECT_URI_STRING);
        return body.build();
    }

    private static HttpUrl getHttpUrlForTokenAuthorization(String resourceId, String clientId) {
        HttpUrl.Builder builder = getDefaultUrl(API_HOST).newBuilder()
                .addPathSegment("api")
                .addPathSegment("v3")
                .addPathSegment("access")
                .addPathSegment("check")
                .addQueryParameter("rid", resourceId)
                .addQueryParameter("aid", clientId);
        return builder.build();
    }

    private Optional<TokenData> authenticateWithUrl(String url) throws IOException {
        // HttpUrl.parse returns null for a string it can't parse, and the resulting exception
        // surfaces as an ERROR result in processResponseForAuthorization.
        String code = HttpUrl.parse(url).queryParameter(REDIRECT_PARAMETER_TOKEN_KEY);

        return authenticateWithCode(code);
    }

    private Optional<TokenData> authenticateWithCode(String code) throws IOException {
        RequestBody body = getBodyForAuthenticatePost(configData, code);
        HttpUrl url = getHttpUrlForAuthenticate(baseUrl);

        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .post(body)
                .build();

        Response response = network.newCall(request).execute();

        Optional<TokenData> data = Optional.absent();

        // Any status below 400 counts as a reply to parse. A token is accepted only when the
        // body's code field is 0; anything else returns absent rather than throwing.
        if (response.code() < 400) {
            TokenData newData = gson.fromJson(response.body().charStream(), TokenData.class);

            if (newData.code == 0) {
                data = Optional.of(newData);
            }
        }

        return data;
    }

    private Optional<User> requestUserWithToken(TokenData token) throws IOException {
        HttpUrl url = getHttpUrlForTokenAuthorization(configData.getResourceId(), configData.getClientId());

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Authorization", "Bearer " + token.accessToken)
                .get()
                .build();

        Response response = network.newCall(request).execute();

        Optional<User> user = Optional.absent();

        // Absent covers both a status of 400 or more and a reply with access not granted; the
        // caller reports both as plain FAILURE.
        if (response.code() < 400) {
            AccessValidationData data = gson.fromJson(response.body().charStream(), AccessValidationData.class);

            if (data.accessData.granted) {
                user = Optional.of(User.newBuilder().user(data.accessData.userData).authToken(token.accessToken).build());
                // The auth time stamped here is replaced again in processResponseForAuthorization
                // before the user is stored.
                user.get().setAuthData(AuthData.createAuthAt(clock.millis()));
            }
        }

        return user;
    }

    @Override
    public Optional<PaywallUser> getAuthorizedUser() {
        // The store judges validity against the injected clock and the configured period in days.
        return userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
    }

    @Override
    public void logout() {
        // Clears the saved user; the constructor also calls this to discard a stored user with no
        // token.
        userStore.removeUser();
    }

    @Override
    public String getAuthenticateUrl() {
        HttpUrl.Builder builder;
        if(baseUrl.host().equals(ID_HOST)){
            builder = baseUrl.newBuilder()
                    .addPathSegment("id")
                    .addPathSegment("api")
                    .addPathSegment("v1")
                    .addPathSegment("identity")
                    .addPathSegment("vxauth")
                    .addPathSegment("authorize")
                    .addQueryParameter("response_type", "code")
                    .addQueryParameter("client_id", configData.getClientId())
                    .addQueryParameter("redirect_uri", REDIRECT_URI_STRING)
                    .addQueryParameter("disable_sign_up", "true");

        }else{
            builder = baseUrl.newBuilder()
                    .addPathSegment("checkout")
                    .addPathSegment("user")
                    .addPathSegment("loginShow")
                    .addQueryParameter("response_type", "code")
                    .addQueryParameter("client_id", configData.getClientId())
                    .addQueryParameter("redirect_uri", REDIRECT_URI_STRING)
                    .addQueryParameter("disable_sign_up", "true");
        }

        return builder.build().toString();
    }

    @Override
    public PaywallAuthorization processResponseForAuthorization(String url) {
        // Stays null unless a user came back from the access check, so the check below turns every
        // earlier miss into a single FAILURE result.
        PaywallAuthData data = null;

        try {
            Optional<TokenData> tok = authenticateWithUrl(url);

            if (tok.isPresent()) {
                Optional<User> user = requestUserWithToken(tok.get());

                if (user.isPresent()) {
                    User newUser = user.get();

                    // isAuthorized is judged on the stamp just set by requestUserWithToken. A user
                    // who fails it is returned but not stored.
                    if (newUser.getAuthData() != null && newUser.getAuthData().isAuthorized()) {
                        // Restamps with the current time, so the stored login period starts when
                        // the user is saved.
                        newUser.setAuthData(AuthData.createAuthAt(clock.millis()));
                        userStore.setActiveUser(newUser);
                        data = PaywallAuthData.newBuilder()
                                .message("OK")
                                .userOptional(Optional.of((PaywallUser) newUser))
                                .status(PaywallAuthorization.Status.AUTHORIZED)
                                .build();
                    } else {
                        data = PaywallAuthData.newBuilder()
                                .message("FAILURE: NO SUBSCRIPTION")
                                .userOptional(Optional.of((PaywallUser) newUser))
                                .status(PaywallAuthorization.Status.UNAUTHORIZED)
                                .build();
                    }
                }
            }

            if (data == null) {
                data = PaywallAuthData.newBuilder()
                        .message("FAILURE")
                        .userOptional(Optional.<PaywallUser>absent())
                        .status(PaywallAuthorization.Status.UNAUTHORIZED)
                        .build();
            }
        } catch (Exception e) {
            // Network and parse errors, and unparseable redirect URLs, end here as an ERROR status
            // carrying the exception message instead of being thrown to the caller.
            e.printStackTrace();
            data = PaywallAuthData.newBuilder()
                    .message("ERROR: " + e.getMessage())
                    .userOptional(Optional.<PaywallUser>absent())
                    .status(PaywallAuthorization.Status.ERROR)
                    .build();
        }

        return data;
    }

    @Override
    public AuthenticationService.ProcessType getType() {
        return AuthenticationService.ProcessType.TOKEN;
    }

    @Override
    public String getRedirectHost() {
        // Same host as the redirect URI, which lets the caller spot the redirect that
        // processResponseForAuthorization expects.
        return REDIRECT_HOST_STRING;
    }

    /**
     * Serializing with User.class keeps the auth token and account data in the saved JSON, and
     * reading back as User is what the constructor's cast relies on.
     */
    private class PianoVxUserStore extends UserStore{
        public PianoVxUserStore(File file) {
            super(file);
        }

        @Override
        public String converUserToJson(PaywallUser paywallUser) {
            return Utils.gson().toJson(paywallUser, User.class);
        }

        @Override
        public PaywallUser converUserFromJson(String json) {
            return Utils.gson().fromJson(json, User.class);
        }
    }
}
