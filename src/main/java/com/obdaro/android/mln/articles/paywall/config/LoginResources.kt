package com.obdaro.android.mln.articles.paywall.config

import com.google.gson.annotations.Expose

/** The login form's texts; assistMode: 0 no help line, 1 email, 2 phone, 3 both. */
class LoginResources(
    @Expose val idHint: String?,
    @Expose val secretHint: String?,
    @Expose val action: String?,
    @Expose val assist: String?,
    @Expose val assistMode: Int
)
