/*
 * Reads the stored userPush flag. A missing or null value reads as false, so isUserPush never
 * unboxes null.
 */
package com.obdaro.mlndata.channels.users;

import com.google.gson.annotations.Expose;

/**
 * The "config" object of user channels stored by older versions.
 */
public class UserChannelConfig {
    @Expose
    private Boolean userPush;

    public boolean isUserPush() {
        return userPush != null && userPush;
    }
}
