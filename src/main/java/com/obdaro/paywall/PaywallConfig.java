package com.obdaro.paywall;

/** Base of each paywall service's configuration. */
public abstract class PaywallConfig {
}
