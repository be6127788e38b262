package com.obdaro.android.mln.web.signals

/** An analytics event the page asks the app to record. */
data class AppEventSignal(val eventCategory: String?, val eventAction: String?, val eventLabel: String?)
