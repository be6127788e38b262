/*
 * Wraps a loaded native ad as a stream item whose id is a hash of the ad's headline, body, first
 * image URL and width flag, so ads with the same content and layout get equal ids. Destroying the
 * item destroys the wrapped ad.
 */
package com.obdaro.android.mln.ads.networks.dfp.stream

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.common.hash.HashFunction
import com.google.common.hash.Hashing
import com.ixrotor.android.mln.streams.adapter.StreamData

data class DfpAdStreamData(
    val nativeAd: UnifiedNativeAd,
    private val id: String,
    private val isWide: Boolean,
    val imageUrl: String) : StreamData, StreamData.Spannable, StreamData.Destroyable {

    override fun getId() = id

    override fun isWide() = isWide

    override fun destroy() = nativeAd.destroy()

    companion object {

        @JvmField
        val HASH_FUNCTION: HashFunction = Hashing.goodFastHash(12)

        @JvmStatic
        fun fromUnifiedNativeAd(nativeAd: UnifiedNativeAd, isWide: Boolean): DfpAdStreamData {
            // Only the first image is used, and it must have a non-null URI; otherwise this throws
            // IllegalStateException, so callers must expect ads without images to fail here.
            val imageUrl = nativeAd.images.firstOrNull()?.uri?.toString() ?: error(
                "Stream Ad must have valid image asset")

            // A null headline or body adds nothing to the hash, so a missing headline and a
            // missing body hash the same way.
            val id = HASH_FUNCTION.newHasher().run {
                nativeAd.headline?.let { putString(it, Charsets.UTF_8) }
                nativeAd.body?.let { putString(it, Charsets.UTF_8) }
                putString(imageUrl, Charsets.UTF_8)
                putBoolean(isWide)
            }.hash().toString()

            return DfpAdStreamData(nativeAd, id, isWide, imageUrl)
        }
    }
}
