/*
 * Base for the service settings. Subclasses give the login lifetime once, through the protected
 * constructor, and nothing here changes it afterwards.
 */
package com.obdaro.paywall.support;

/** Settings every paywall service shares. */
public abstract class ServiceConfigData {
    private int loginValidDurationDays;

    protected ServiceConfigData(int loginValidDurationDays) {
        this.loginValidDurationDays = loginValidDurationDays;
    }

    /** Days a stored login stays valid before the user must log in again. */
    public int getLoginValidDurationDays() {
        return loginValidDurationDays;
    }
}
