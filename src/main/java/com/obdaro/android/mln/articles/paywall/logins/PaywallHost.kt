/*
 * The callback contract a login form uses to report an authorization result or an error to its
 * activity.
 */
package com.obdaro.android.mln.articles.paywall.logins

import com.obdaro.paywall.PaywallAuthorization

/** The activity a login form reports to. */
interface PaywallHost {
    fun onPaywallAuthorization(authorization: PaywallAuthorization)
    fun onPaywallError(error: Throwable)
}
