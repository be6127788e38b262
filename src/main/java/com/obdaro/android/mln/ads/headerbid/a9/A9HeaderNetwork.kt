package com.obdaro.android.mln.ads.headerbid.a9

import android.content.Context

import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.amazon.device.ads.MRAIDPolicy
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdUtils
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import java.util.concurrent.TimeUnit

import org.json.JSONObject

import rx.Single
import rx.SingleSubscriber

import timber.log.Timber

/**
 * Utility class that handles all interactions with A9 SDK and building requests for DFP.
 */
class A9HeaderNetwork(
	private val slots: Map<HeaderNetworkConfig.A9.AdSize, String>
) : HeaderNetwork {

	/**
	 * Builds a DFP request builder carrying the A9 bids for the given ad sizes,
	 * falling back to a plain builder when no bid is available.
	 */
	fun createDfpRequest(context: Context, adSizeList: Iterable<AdSize>): Single<PublisherAdRequest.Builder> {
		val customTargeting = JSONObject().apply {
			// Every requested size carries the same privacy string read at request time.
			put(AdUtils.a9PrivacyKey, AdUtils.getA9PrivacyString(context))
		}

		// Only BANNER and MEDIUM_RECTANGLE map to A9 sizes, and only when a slot is configured for
		// them; other sizes are dropped, so the array may end up empty.
		return adSizeList.mapNotNull { adSize ->
			// Find the a9 adSize matching the display size
			when {
				adSize == AdSize.BANNER              -> HeaderNetworkConfig.A9.AdSize.BANNER
				adSize == AdSize.MEDIUM_RECTANGLE    -> HeaderNetworkConfig.A9.AdSize.RECTANGLE
				else                                 -> null
			}
				// Find the slot id matching the a9 adSize
				?.let { slots[it] }
				// Build the A9 adSize
				?.let { DTBAdSize(adSize.width, adSize.height, it) }
				// Add any necessary pub settings
				?.also { it.setPubSettings(customTargeting) }
		}.run { createLoader(context, toTypedArray()) }
			// Build the publisher ad request builder from valid sizes
			.map {
				DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(it)
			}
			.onErrorReturn {
				PublisherAdRequest.Builder()
			}
	}

	fun createVastRequest(context: Context, playerWidth: Int, playerHeight: Int): Single<Map<String, String>> {
		val slotId = slots[HeaderNetworkConfig.A9.AdSize.VIDEO_PLAY]
		if (slotId != null) {
			val customTargeting = JSONObject().apply {
				put(AdUtils.a9PrivacyKey, AdUtils.getA9PrivacyString(context))
			}
			val dtbAdSize = DTBAdSize.DTBVideo(playerWidth, playerHeight, slotId).apply {
				setPubSettings(customTargeting)
			}
			return createLoader(context, arrayOf(dtbAdSize))
				.map { it.defaultVideoAdsRequestCustomParams }
				.onErrorReturn { mapOf() }
		}
		// Without a VIDEO_PLAY slot no A9 request is made and the caller gets no extra VAST
		// parameters.
		return Single.just(emptyMap())
	}

	/**
	 * Handles a9 specific parts of generating an [PublisherAdRequest]
	 */
	private fun createLoader(context: Context, dtbAdSizeList: Array<DTBAdSize>): Single<DTBAdResponse> {
		if (dtbAdSizeList.isEmpty()) {
			// Bail out when there are no sizes to request
			return Single.error(RuntimeException("No SlotUUIDs found for request"))
		}
		// Ask A9 if it has a bid
		val loadRequest = DTBAdRequest(context)
		loadRequest.setSizes(*dtbAdSizeList) // Set the requested ad sizes
		// An empty size list never reaches the SDK; it fails here and the callers turn that error
		// into their fallback (plain builder or empty map).
		return Single.create(Loader(loadRequest))
			.timeout(3, TimeUnit.SECONDS) // only wait 3 seconds for a9 to load
	}

	internal class Loader(val request: DTBAdRequest) : Single.OnSubscribe<DTBAdResponse> {

		override fun call(subscriber: SingleSubscriber<in DTBAdResponse>) {
			request.loadAd(object : DTBAdCallback {
				override fun onSuccess(adResponse: DTBAdResponse) {
					Timber.v("A9 Header bid returned FILLED")
					subscriber.onSuccess(adResponse)
				}

				override fun onFailure(adError: AdError) {
					when (adError.code) {
						AdError.ErrorCode.NO_FILL    -> {
							Timber.v("A9 Header bid returned NO_FILL")
						}
						else                         -> {
							Timber.w("A9 Header bid error [%s] %s", adError.code, adError.message)
						}
					}
					// NO_FILL is reported as an error too, so a missing bid and a real failure
					// both end in the same fallback downstream.
					subscriber.onError(RuntimeException(adError.message))
				}
			})
		}
	}

	class Factory(context: Context) : AdManager.HeaderNetworkFactory {
		private val contextRef by WeakRef(context.applicationContext)

		override fun createHeaderNetwork(headerConfig: HeaderNetworkConfig): HeaderNetwork {
			val a9Config = (headerConfig as? HeaderNetworkConfig.A9)
				?: throw IllegalStateException("Unable to create a9 header network from config $headerConfig")
			// The factory keeps only a weak reference to the application context; creating a
			// network after it is collected throws instead of touching a dead context.
			val context = contextRef
				?: throw IllegalStateException("Unable to initialize a9 network after context has been GCed")

			Timber.i("Initializing A9 (debug=false) with platformUUID ${a9Config.platformUuid} ${a9Config.slots.keys}")
			// Registration with the platform UUID happens every time a network is created, before
			// any request is built from the returned instance.
			AdRegistration.getInstance(a9Config.platformUuid, context)
			AdRegistration.enableLogging(false)
			AdRegistration.enableTesting(false)
			AdRegistration.useGeoLocation(true)

			AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
			AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))

			return A9HeaderNetwork(a9Config.slots)
		}
	}
}
