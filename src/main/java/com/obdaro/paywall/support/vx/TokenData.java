/*
 * The Gson target for the token exchange answer. A missing code key stays 0 and a missing
 * access_token stays null.
 */
package com.obdaro.paywall.support.vx;

import com.google.gson.annotations.SerializedName;

/** Answer to the code-for-token exchange; a nonzero code is a refusal. */
class TokenData {
    @SerializedName("code") int code;
    @SerializedName("access_token") String accessToken;
}
