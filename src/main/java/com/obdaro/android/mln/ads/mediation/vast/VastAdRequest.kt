/*
 * Builds a VAST tag URL for a video ad and returns it as a Uri. Single.zip waits for both the user
 * ID and the optional A9 custom parameters before rendering the tag. Bid parameters are merged
 * into the tag's cust_params query value, and the RDP key/value is appended last. Without an A9
 * network, an empty map stands in, and the merge step is skipped.
 */
package com.obdaro.android.mln.ads.mediation.vast

import android.content.Context
import android.net.Uri
import com.obdaro.android.mln.ads.headerbid.a9.A9HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.mediation.AdUtils
import com.obdaro.android.mln.ads.networks.vast.AdTag
import com.obdaro.android.mln.application.user.UserID
import okhttp3.HttpUrl
import rx.Observable
import rx.Single
import rx.functions.Func2
import timber.log.Timber

class VastAdRequest(
    private val adTag: AdTag, private val a9: A9HeaderNetwork?
) : AdRequest.Video() {
  override val name: String = adTag.baseUrl
  override val timeOut: Int? = null

  override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Video> {
    // Thrown synchronously, before any Observable is built, so the caller sees it as an exception
    // rather than an Rx error.
    val size =
        targeting.size ?: throw IllegalStateException("Must specify ad size targeting for video ads")
    return Single.zip(
        UserID.resolveId(context, true),
        a9?.createVastRequest(context, size.width, size.height) ?: Single.just(emptyMap()),
        Func2<String, Map<String, String>, AdResponse.Video> { id, a9Customs ->
          var url = adTag.renderUrl(id, targeting)
          if (a9Customs.isNotEmpty()) {
            // If merging fails, the warning is logged and the rendered URL is kept without the bid
            // parameters.
            try {
              url = url.attachCustomParams(a9Customs)
            } catch (t: Throwable) {
              Timber.w(t, "Failed to attach a9 header results to url %s", url)
            }
          }
          url += "&${AdUtils.googleRDPKey}=${AdUtils.getGoogleRDPValue(context)}"
          Timber.v("Created VAST Ad response with url $url")
          Response(url)
        }).toObservable()
  }

  class Response(tagUrl: String) : AdResponse.Video {
    override val vastTagUri: Uri = Uri.parse(tagUrl)
  }

  companion object {
    /**
     * A URL that HttpUrl cannot parse is returned unchanged.
     */
    private fun String.attachCustomParams(header: Map<String, String>): String {
      val url = HttpUrl.parse(this)
      if (url == null) {
        Timber.v("Unable to parse ad tag url %s", this)
        return this
      }

      // Example: header {a=1, b=2} gives "a=1&b=2", and an existing cust_params of "x=9" becomes
      // "x=9&a=1&b=2".
      val newParamString = header.map {
        "${it.key}=${it.value}"
      }.joinToString("&").let {
        val existingParamString = url.queryParameter("cust_params")
        if (it.isBlank() && (existingParamString.isNullOrBlank())) {
          // No params to add and none to update
          null
        } else if (it.isBlank()) {
          // No new params from header bidder, keep the existing value
          existingParamString
        } else if (existingParamString.isNullOrBlank()) {
          // No params from publisher config, use only ones from header bidder
          it
        } else {
          // Combine the params
          "$existingParamString&$it"
        }
      }
      // A null result means nothing to set, so the original string is returned. Otherwise
      // setQueryParameter replaces any existing cust_params with the combined value.
      return newParamString?.let {
        url.newBuilder()
            .setQueryParameter("cust_params", it)
            .build()
            .toString()
      } ?: this
    }
  }
}
