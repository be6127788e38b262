/*
 * Builds stream ads of one of two kinds, fixed when the request is made. BOX requests a box ad and
 * FEED a feed ad from MlnAdService, and each is wrapped in the matching Response. Each Response
 * turns its ad into StreamData for the stream adapter. Only Box is Prefetchable, so only its image
 * can be fetched ahead of display.
 */
package com.obdaro.android.mln.ads.mediation.mln

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.obdaro.android.mln.ads.networks.mln.stream.MlnStreamData
import com.obdaro.android.tools.picasso.CompletablePicassoFetch
import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.Completable
import rx.Observable

class MlnStreamRequest(override val timeOut: Int?,
                       private val service: MlnAdService,
                       private val streamType: StreamType)
    : AdRequest.Stream() {
    /**
     * The name is the stream type's name, BOX or FEED, unlike the empty names of the app-open and
     * banner requests.
     */
    override val name: String = streamType.name

    /**
     * The when covers every StreamType with no else branch, so adding a type requires a new branch
     * here.
     */
    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Stream> = when (streamType) {
        StreamType.BOX -> service.requestBox(targeting).map { Response.Box(it) }
        StreamType.FEED -> service.requestFeed(targeting).map { Response.Feed(it) }
    }

    enum class StreamType{ BOX, FEED }

    sealed class Response : AdResponse.Stream {
        class Box(private val boxAd: MlnAd.Box) : Response(), AdResponse.Prefetchable {
            override fun onPrefetchAdContent(): Completable = CompletablePicassoFetch.fetch(boxAd.imageUrl)

            /**
             * wideLayout is not used; both layouts get the same data.
             */
            override fun getStreamData(wideLayout: Boolean): StreamData =
                    MlnStreamData.Box(boxAd, boxAd.imageUrl)
        }

        class Feed(private val feedAd: MlnAd.Feed) : Response() {
            override fun getStreamData(wideLayout: Boolean): StreamData =
                    MlnStreamData.Feed(feedAd, feedAd.imageUrl, feedAd.title, feedAd.content)

        }
    }
}
