/*
 * Wraps a Facebook native ad as stream data, with its id taken from the ad and its width fixed at
 * construction.
 */
package com.obdaro.android.mln.ads.networks.facebook

import com.facebook.ads.NativeAd
import com.ixrotor.android.mln.streams.adapter.StreamData

class FacebookStreamData(val ad : NativeAd, private val wide : Boolean) : StreamData, StreamData.Spannable {
    override fun getId(): String = ad.id
    override fun isWide() = wide
}
