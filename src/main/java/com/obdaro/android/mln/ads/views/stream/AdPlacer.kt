package com.obdaro.android.mln.ads.views.stream

import com.obdaro.ads.config.AdConfiguration
import com.obdaro.ads.config.PlacementConfig
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import rx.Observable

/**
 * Transformer that calculates where in a list a stream ad should be placed
 */
class AdPlacer internal constructor(
    val initial: Int,
    val minSpacing: Int
) :
    Observable.Transformer<Int, Int> {
  /**
   * The input must not be null; `!!` throws otherwise.
   */
  override fun call(positions: Observable<Int>?): Observable<Int> {
    return positions!!.map { position ->
      val diff = position - initial
      val spacing = minSpacing + 1
      // This yields the next slot on the grid initial + k*(minSpacing+1) strictly after the input.
      // Example: initial 3, minSpacing 4 gives a spacing of 5; inputs 3, 4 and 7 map to 8, and 8
      // maps to 13.
      if (diff < 0) initial else position + (spacing - (diff + spacing) % spacing)
    }
        .scan { highest, next -> Math.max(highest, next) }
        .distinct()
  }

  companion object {
    /**
     * Builds a placer from the in-stream placement, or null if there is none.
     */
    fun create(
        adConfig: AdConfiguration,
        contextId: ContextId
    ): AdPlacer? {
      val streamPlacement = adConfig.getPlacement(
          contextId,
          PlacementId.IN_STREAM
      )
      // Any placement other than Stream, including none, disables stream ads for this context.
      return if (streamPlacement !is PlacementConfig.Stream) {
        null
      } else AdPlacer(
          streamPlacement.firstPlacement,
          streamPlacement.minimumSpacing
      )
    }
  }
}
