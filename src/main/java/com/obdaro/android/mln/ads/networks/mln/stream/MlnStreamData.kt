/*
 * Pairs an ad with the data a stream item needs: Feed also carries a title and content, while Box
 * holds only the ad and the image URL.
 */
package com.obdaro.android.mln.ads.networks.mln.stream

import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.ixrotor.android.mln.streams.adapter.StreamData

sealed class MlnStreamData : StreamData {
  abstract val ad: MlnAd
  abstract val imageUrl: String

  data class Feed(
    override val ad: MlnAd.Feed,
    override val imageUrl: String,
    val title: String,
    val content: String
                 ) : MlnStreamData()

  data class Box(
    override val ad: MlnAd.Box,
    override val imageUrl: String
                ) : MlnStreamData()

  /**
   * Both variants take their stream id from the ad's id.
   */
  override fun getId() = ad.id
}
