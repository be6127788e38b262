/*
 * Bundles a ConfigData and a MeterPolicy into a PaywallConfig through a builder. build does no
 * validation, so any field that was never set stays null in the result.
 */
package com.obdaro.paywall.support.mg2;

import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.meter.MeterPolicy;

public class Mg2Config extends PaywallConfig
{
    private static final String SERVICE_NAME = "mg2";

    private ConfigData data;
    /**
     * This field is public, so it can be reassigned after build, and getPolicy returns whatever it
     * currently holds.
     */
    public MeterPolicy policy;

    public ConfigData getData()
    {
        return data;
    }

    public MeterPolicy getPolicy()
    {
        return policy;
    }

    private Mg2Config(Builder builder)
    {
        data = builder.data;
        policy = builder.policy;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private ConfigData data;
        private MeterPolicy policy;

        private Builder()
        {
        }

        public Builder data(ConfigData val)
        {
            data = val;
            return this;
        }

        public Builder policy(MeterPolicy val)
        {
            policy = val;
            return this;
        }

        public Mg2Config build()
        {
            return new Mg2Config(this);
        }
    }
}
