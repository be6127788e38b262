/*
 * Adapts a publisher banner view into a wide or narrow stream item with a caller-supplied id;
 * destroying the item destroys the view.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.streams.adapter.StreamData

data class DfpAdStreamDisplayData(
    val adView: PublisherAdView,
    private val id: String,
    private val isWide: Boolean
) : StreamData, StreamData.Spannable, StreamData.Destroyable {

    override fun getId() = id

    override fun isWide() = isWide

    override fun destroy() = adView.destroy()

}
