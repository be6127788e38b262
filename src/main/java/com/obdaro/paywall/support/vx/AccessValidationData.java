/*
 * The Gson target for the access check answer. The object under the access key holds granted and
 * user, and missing keys leave false or null.
 */
package com.obdaro.paywall.support.vx;

import com.google.gson.annotations.SerializedName;

/** Answer to the access check for one resource. */
class AccessValidationData {
    @SerializedName("access") AccessData accessData;

    static class AccessData {
        @SerializedName("granted") boolean granted;
        @SerializedName("user") UserData userData;
    }
}
