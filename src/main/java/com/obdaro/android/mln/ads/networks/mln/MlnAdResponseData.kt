/*
 * Gson model of the MLN ad service's reply. Every field is nullable, so a key missing from the
 * JSON leaves null and callers must check each one.
 */
package com.obdaro.android.mln.ads.networks.mln

import com.google.gson.annotations.Expose

/**
 * The MLN ad service's answer: a result code (FILLED, NO_INVENTORY or ERROR) and the served ads.
 */
data class MlnAdResponseData(
    @Expose val rc: String?,
    @Expose val ads: List<AdData>?
) {
    /**
     * [type] is an [MlnAdType] name; banners carry an HTML template with head and body parts.
     */
    data class AdData(
        @Expose val id: String?,
        @Expose val type: String?,
        @Expose val imageUrl: String?,
        @Expose val clickActionUrl: String?,
        @Expose val clickActionDescription: String?,
        @Expose val text: Text?,
        @Expose val mlnAdTemplate: String?,
        @Expose val mlnAdHead: String?,
        @Expose val mlnAdBody: String?
    )

    /**
     * The text parts of an ad: title, content and an image reference, each optional.
     */
    data class Text(
        @Expose val title: String?,
        @Expose val content: String?,
        @Expose val image: String?
    )
}
