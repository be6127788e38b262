/*
 * Contract for triggering a paywall check on an item identified by a string id.
 */
package com.obdaro.android.mln.articles.paywall

interface PaywallChecker {
    fun checkPaywall(id: String)
}
