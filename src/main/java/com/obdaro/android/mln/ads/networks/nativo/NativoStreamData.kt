package com.obdaro.android.mln.ads.networks.nativo

import com.ixrotor.android.mln.streams.adapter.StreamData

import net.nativo.sdk.ntvcore.NtvAdData

/**
 * Wraps a Nativo ad as a stream item. The item's id is the ad object's hashCode, and wide is
 * passed in by the caller.
 */
class NativoStreamData(
    val nativoAd: NtvAdData,
    private val wide: Boolean
) : StreamData,
    StreamData.Spannable {
    override fun getId() = nativoAd.hashCode().toString()

    override fun isWide() = wide
}
