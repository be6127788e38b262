/*
 * Requests one Nativo stream ad for a subcategory and wraps the result for the mediation layer.
 * requestAd first matches the SDK's developer logs to the session's debug mode. It then looks up
 * the section URL for the targeting subcategory and hands the load to NativoOnSubscribe. Each
 * loaded NtvAdData becomes a Response. When the ad has no content, the Response is wrapped in a
 * PlaceholderResponse, so the mediator can treat it as a placeholder while it still renders.
 */
package com.obdaro.android.mln.ads.mediation.nativo

import android.content.Context

import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.nativo.NativoOnSubscribe
import com.obdaro.android.mln.ads.networks.nativo.NativoStreamData
import com.obdaro.android.mln.session.MLNSession
import com.ixrotor.android.mln.streams.adapter.StreamData

import net.nativo.sdk.ntvcore.NtvAdData

import rx.Observable

/**
 * sectionUrlMap maps subcategory ids to Nativo section URLs. A missing key and a null value are
 * treated the same way, as no URL defined.
 */
class NativoAdRequest(private val sectionUrlMap: Map<String, String?>, override val timeOut: Int?) : AdRequest.Stream() {

    override val name: String = ""

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Stream> {
        val mlnSession = MLNSession.getExistingInstance(context)
        NativoAdNetwork.setLoggingEnabled(mlnSession.inDebugMode())
        // With no URL for the subcategory, the request ends as an error Observable instead of
        // throwing. For example, subcategoryId "x" absent from the map gives an
        // IllegalStateException that names "x".
        val sectionUrl: String = sectionUrlMap[targeting.subcategoryId]
                ?: return Observable.error(IllegalStateException("Unable to request Nativo ad, No section url defined for subcategory id ${targeting.subcategoryId}"))
        return NativoOnSubscribe.requestAd(context, sectionUrl)
                .map { nativoAd: NtvAdData ->
                    if (nativoAd.isAdContentAvailable)
                        Response(nativoAd)
                    else PlaceholderResponse(Response(nativoAd))
                }
    }

    class Response(val nativoAd: NtvAdData) : AdResponse.Stream {
        override fun getStreamData(wideLayout: Boolean): StreamData {
            return NativoStreamData(nativoAd, wideLayout)
        }
    }

    /**
     * Implements AdMediator.Placeholder as a marker and forwards getStreamData to the wrapped
     * Response, so both response types render the same NativoStreamData.
     */
    class PlaceholderResponse constructor(val adResponse: Response) : AdResponse.Stream, AdMediator.Placeholder {
        override fun getStreamData(wideLayout: Boolean): StreamData {
            return adResponse.getStreamData(wideLayout)
        }
    }

}
