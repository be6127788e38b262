/*
 * Turns a Taboola network config into a related-content ad request. The request passes the config,
 * context, content URL and content ID to TaboolaAdOnSubscribe and wraps each emitted TaboolaWidget
 * in a Response. That Response exposes the widget as the ad view and forwards resume, pause and
 * destroy calls to it.
 */
package com.obdaro.android.mln.ads.mediation.taboola

import android.content.Context
import android.view.View
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.taboola.android.TaboolaWidget
import rx.Observable

class TaboolaAdRequest(private val config: AdNetworkConfig.Taboola) : AdRequest.Related() {

  override val name = config.id
  override val timeOut: Int? = config.timeOut

  override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Related> {

    // Null targeting values are replaced with empty strings, so the subscribe source always gets
    // non-null arguments.
    val contentUrl = targeting.contentUrl ?: ""
    val contentId = targeting.contentId ?: ""

    return TaboolaAdOnSubscribe.fromConfig(context, config, contentUrl, contentId)
        .map { Response(it) }
  }

  class Response(private val taboolaWidget: TaboolaWidget) : AdResponse.Related {

    override val adView: View
      get() = taboolaWidget

    override fun onResume() {
      taboolaWidget.onResume()
    }

    override fun onPause() {
      taboolaWidget.onPause()
    }

    override fun onDestroy() {
      taboolaWidget.destroy()
    }
  }
}
