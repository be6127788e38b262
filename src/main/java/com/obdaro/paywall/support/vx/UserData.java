/*
 * The Gson target for the user profile. The fields are package-private, so only code in vx reads
 * them, and missing keys leave them null.
 */
package com.obdaro.paywall.support.vx;

import com.google.gson.annotations.SerializedName;

/** The user profile in an access check answer. */
public class UserData {
    @SerializedName("uid") String uid;
    @SerializedName("first_name") String firstName;
    @SerializedName("last_name") String lastName;
}
