package com.obdaro.android.mln.ads.headerbid

/**
 * General client marker interface for header bidding networks.
 */
interface HeaderNetwork
