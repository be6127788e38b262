/*
 * Turns a DFP ad-network config and app settings into Google Publisher ad requests for the
 * mediation layer. Factory reads the config and settings once, packs the fixed targeting values
 * into Advice, and wraps them with the flags and optional A9 header network in one RequestBuilder.
 * DfpAdNetwork then picks a request type for each ContextId and gives every request object that
 * same builder. RequestBuilder returns a Single that may first wait for a resolved user id and an
 * A9-supplied builder, then adds custom targeting keys, network extras and a content URL before
 * building the PublisherAdRequest.
 */
package com.obdaro.android.mln.ads.mediation.dfp

import android.content.Context
import android.os.Bundle
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.headerbid.a9.A9HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.mediation.AdUtils
import com.obdaro.android.mln.ads.mediation.SegmentationManager
import com.obdaro.android.mln.application.user.UserID
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.util.RxDataUtils
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import okhttp3.HttpUrl
import rx.Single
import rx.functions.Func2
import timber.log.Timber

/**
 * Holds one ad unit's settings; each create method returns null for contexts it does not serve, so
 * callers must handle a missing request.
 */
class DfpAdNetwork(
    private val adUnitId: String,
    private val templateId: String?,
    private val rotationDelay: Int,
    private val timeOut: Int,
    private val requestBuilder: RequestBuilder
) : AdNetwork.Banner, AdNetwork.AppOpen, AdNetwork.Stream, AdNetwork.MixedMode {

    override fun createAppOpenRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.AppOpen? {
        // Both conditions are required: a null templateId means no app-open request even for
        // APP_OPEN, and the check also smart-casts templateId to String.
        return if (templateId != null && contextId == ContextId.APP_OPEN) {
            DfpAppOpenRequest(timeOut, adUnitId, requestBuilder, templateId)
        } else {
            Timber.d("Unable to create app open request for %s", contextId)
            null
        }
    }

    override fun createStreamRequest(contextId: ContextId, param: AdNetworkParameter?) =
        when (contextId) {
            // Only CATEGORY and FRONT_PAGE get stream ads; a parameter that is not
            // AdNetworkParameter.Dfp becomes null through the safe cast instead of throwing.
            ContextId.CATEGORY,
            ContextId.FRONT_PAGE ->
                DfpStreamAdRequest(timeOut, adUnitId, requestBuilder, param as? AdNetworkParameter.Dfp)
            else -> {
                Timber.d("Unable to create stream ad request for %s", contextId)
                null
            }
        }

    override fun createBannerRequest(contextId: ContextId, param: AdNetworkParameter?) =
        when (contextId) {
            // Banners are the default: every context except MEDIA and APP_OPEN gets one, so
            // ARTICLE, for example, yields a DfpBannerRequest.
            ContextId.MEDIA,
            ContextId.APP_OPEN -> null.also { Timber.d("Unable to create banner request for %s", contextId) }
            else -> DfpBannerRequest(timeOut, adUnitId, requestBuilder, rotationDelay)
        }

    override fun createMixedRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.MixedMode? {
        // ARTICLE is the only context that produces a mixed-mode request.
        if (contextId != ContextId.ARTICLE) {
            Timber.d("Unable to create footer request for %s", contextId)
            return null
        }
        val dfpParam = param as? AdNetworkParameter.Dfp
        return DfpMixedAdRequest(timeOut, adUnitId, requestBuilder, dfpParam)
    }

    /**
     * All fields are fixed when Factory creates it, so every request from one network carries the
     * same flags, Advice and domain.
     */
    class RequestBuilder(
        private val attachAdId: Boolean,
        private val attachLocation: Boolean,
        private val advice: Advice,
        private val siteDomain: String?,
        private val a9: A9HeaderNetwork?
    ) {

        fun createRequest(
            context: Context,
            targeting: AdTargeting
        ): Single<PublisherAdRequest> {
            // With attachAdId the request is built only after UserID.resolveId emits, and that id
            // becomes the uuid targeting value.
            return if (attachAdId) {
                UserID.resolveId(context, true)
                    .map { buildRequest(PublisherAdRequest.Builder(), context, advice, targeting, it) }
            } else {
                // defer postpones buildRequest until subscription, so nothing is built when
                // createRequest is merely called.
                Single.defer { Single.just(buildRequest(PublisherAdRequest.Builder(), context, advice, targeting)) }
            }
        }

        fun createRequestWithA9(
            context: Context,
            targeting: AdTargeting,
            adSizeList: List<AdSize>
        ): Single<PublisherAdRequest> {

            // When there is no A9 network the chain starts from an empty builder; otherwise the A9
            // Single supplies the starting builder.
            val dfpBuilder: Single<PublisherAdRequest.Builder> = a9?.createDfpRequest(context, adSizeList)
                ?: Single.defer { Single.just(PublisherAdRequest.Builder()) }

            return if (attachAdId) {
                // zip emits only after both the user id and the builder arrive; an error from
                // either fails the whole request.
                Single.zip(
                    UserID.resolveId(context, true),
                    dfpBuilder,
                    Func2 { id: String, dfp: PublisherAdRequest.Builder ->
                        buildRequest(dfp, context, advice, targeting, id)
                    }
                )
            } else {
                dfpBuilder.map { buildRequest(it, context, advice, targeting) }
            }
        }

        private fun buildRequest(
            builder: PublisherAdRequest.Builder,
            context: Context,
            advice: Advice,
            targeting: AdTargeting,
            uuid: String? = null
        ): PublisherAdRequest {
            // uuid is non-null only on the attachAdId paths, so the "maid" key is otherwise
            // absent.
            uuid?.let { builder.addCustomTargeting(GOOGLE_USER_AD_KEY, it) }
            // Latitude and longitude keys are added only when the flag is on and the targeting has
            // a location.
            if (attachLocation) {
                targeting.location?.let {
                    builder.addCustomTargeting(LATITUDE_KEY, it.latitude.toString())
                    builder.addCustomTargeting(LONGITUDE_KEY, it.longitude.toString())
                }
            }

            val bundle = Bundle()
            // The restricted-data-processing value travels in the AdMob adapter's extras bundle
            // rather than as a custom targeting key.
            bundle.putInt(AdUtils.googleRDPKey, AdUtils.getGoogleRDPValue(context))
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)

            // These values come from settings and hold "Unknown" when a setting was missing;
            // category names pass through AdTargeting.sanitize first.
            builder.addCustomTargeting(DMA_KEY, advice.appDMA)
                .addCustomTargeting(POSTAL_CODE_KEY, advice.postalCode)
                .addCustomTargeting(APP_NAME_KEY, advice.appName)
                .addCustomTargeting(APP_ID_KEY, advice.appId)
                .addCustomTargeting(CATEGORY_NAME, AdTargeting.sanitize(targeting.categoryName))
                .addCustomTargeting(SUBCATEGORY_NAME, AdTargeting.sanitize(targeting.subcategoryName))
                .setLocation(targeting.location)

            // Segment keys follow the fixed keys, and per-request targeting.advice entries are
            // added last, after the content URL.
            advice.segments.forEach { builder.addCustomTargeting(it.key, it.value) }

            // Without a content url, fall back to a site-scoped query built from the subcategory
            val contentUrl = if (!targeting.contentUrl.isNullOrBlank()) {
                targeting.contentUrl
            } else {
                // With domain d and subcategory s this gives "site:d s"; with no domain it is
                // null.
                siteDomain?.let { "site:${it} ${targeting.subcategoryName}" }
            }
            // When neither a content URL nor a domain is available, no content URL is set at all.
            if (!contentUrl.isNullOrBlank()) {
                builder.setContentUrl(contentUrl)
            }
            targeting.advice.forEach {
                builder.addCustomTargeting(it.key, it.value)
            }
            return builder.build()
        }

        /**
         * Key names sent as custom targeting to the ad server.
         */
        companion object {
            private const val GOOGLE_USER_AD_KEY = "maid"
            private const val DMA_KEY = "appDMA"
            private const val POSTAL_CODE_KEY = "postalCode"
            private const val APP_NAME_KEY = "appName"
            private const val APP_ID_KEY = "appId"
            private const val CATEGORY_NAME = "category"
            private const val SUBCATEGORY_NAME = "subcategory"
            private const val LATITUDE_KEY = "lat"
            private const val LONGITUDE_KEY = "long"
        }
    }

    /**
     * Builds a DfpAdNetwork per config, reading the needed settings on every call.
     */
    class Factory(private val settings: SettingRetriever) : AdManager.NetworkFactory {
        override fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork {
            // Any config that is not AdNetworkConfig.DFP throws IllegalStateException through
            // error().
            val dfp = networkConfig as? AdNetworkConfig.DFP
                ?: error("Unable to create DFP network from config $networkConfig")
            // A missing setting counts as false, turning that segmentation source off.
            val ncEnabled: Boolean = settings.getSettingForKey("SETTING_NC_AB_SEG", RxDataUtils.STRING_AS_BOOLEAN).or(false)
            val adomikEnabled: Boolean = settings.getSettingForKey("SETTING_ADOMIK_GROUPS", RxDataUtils.STRING_AS_BOOLEAN).or(false)
            val segManager = SegmentationManager(ncEnabled, adomikEnabled)
            // Missing settings fall back to Advice.UNKNOWN_VALUE so the targeting values are never
            // null.
            val appDMA = settings.getSettingForKey("DMA").or(Advice.UNKNOWN_VALUE)
            val postalCode = settings.getSettingForKey("DEFAULT_ZIPCODE").or(Advice.UNKNOWN_VALUE)
            val appName = settings.getSettingForKey("name").or(Advice.UNKNOWN_VALUE)
            val appId = settings.getSettingForKey("id").or(Advice.UNKNOWN_VALUE)

            val advice = Advice(appDMA, postalCode, appName, appId, segManager.segments)
            // Only the host of FULL_SITE_URL is kept; a missing or unparsable URL gives null and
            // disables the "site:" fallback.
            val domain: String? = settings.getSettingForKey("FULL_SITE_URL").orNull()?.let { HttpUrl.parse(it) }?.host()
            // a9 is set only when headerNetworkId is present, found in headerNetworks and is an
            // A9HeaderNetwork; otherwise it is null.
            val a9 = (dfp.headerNetworkId?.let { headerNetworks[it] } as? A9HeaderNetwork)
                .also { Timber.v("Creating DFP network for adunitId ${dfp.id} with a9 network $it") }
            val builder = RequestBuilder(
                dfp.attachAdId,
                dfp.attachLocation,
                advice,
                domain,
                a9
            )
            return DfpAdNetwork(
                dfp.adUnitId,
                dfp.appOpenTemplateId,
                dfp.bannerRotationDelay,
                dfp.timeOut,
                builder
            )
        }

    }

    /**
     * Targeting values that stay the same for every request of one network.
     */
    data class Advice(
        val appDMA: String,
        val postalCode: String,
        val appName: String,
        val appId: String,
        val segments: List<SegmentationManager.Segment>
    ) {
        companion object {
            /**
             * Placeholder sent when a setting is absent.
             */
            const val UNKNOWN_VALUE = "Unknown"
        }
    }
}
