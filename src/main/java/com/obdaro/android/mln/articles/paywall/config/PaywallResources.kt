package com.obdaro.android.mln.articles.paywall.config

import com.google.gson.annotations.Expose

/** The paywall screens' texts and support contacts: the PAYWALL_TEXT_CONFIG_OBJECT setting. */
class PaywallResources(
    @Expose val loginResources: LoginResources,
    @Expose val meterResources: MeterResources?,
    @Expose val supportEmail: String?,
    @Expose val emailSubject: String?,
    @Expose val supportPhone: String?
)

/** The overlay shown when the meter denies an article. */
class MeterResources(@Expose val title: String?, @Expose val description: String?, @Expose val action: String?)
