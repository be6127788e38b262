/*
 * Turns a stream URL into the playable URLs it points to, emitted as an rx Observable. A URL whose
 * path ends in .m3u or .pls (a query string is allowed) is fetched through OkNetwork and its lines
 * are parsed, while any other URL is emitted unchanged. M3U entries that are themselves .m3u are
 * resolved recursively, and relative entries get the playlist's directory as a prefix.
 */
package com.obdaro.android.mln.audio.players

import com.obdaro.mlndata.network.OkNetwork
import okhttp3.internal.Util
import rx.Observable
import timber.log.Timber
import java.io.IOException

interface PlaylistResolver {
    fun getPlayableUrls(playlistUrl: String): Observable<String>

    class Impl(val network: OkNetwork) : PlaylistResolver {
        private val RE_M3U = Regex("""\.m3u(?:\?.*)?$""")
        private val RE_PLS = Regex("""\.pls(?:\?.*)?$""")
        // In multiline mode ^ and $ match at each line; group 1 holds the URI after "FileN=", and
        // the digits may be absent.
        private val RE_PLS_URI = Regex("""^File\d*=(\S*)$""", RegexOption.MULTILINE)

        override fun getPlayableUrls(playlistUrl: String): Observable<String> {
            Timber.d("Parsing url $playlistUrl and m3u=${isM3u(playlistUrl)} pls=${isPls(playlistUrl)}")
            return if (isM3u(playlistUrl)) {
                extractM3u(network, playlistUrl)
            } else if (isPls(playlistUrl)) {
                extractPls(network, playlistUrl)
            } else {
                Observable.just(playlistUrl)
            }
        }
        internal fun isM3u(url: String?): Boolean = url != null && RE_M3U.find(url) != null
        private fun isPls(url: String?): Boolean = url != null && RE_PLS.find(url) != null

        private fun extractPls(network: OkNetwork, url: String): Observable<String> {
            return network.getUrl(url)
                    .flatMap { resp ->
                        val body = resp.body()
                        val lines = body?.let {
                            // Lines are read only when the response content type contains "pls",
                            // ignoring case; otherwise the body is closed and nothing is emitted,
                            // not even the original URL.
                            if (it.contentType()?.toString()?.contains("pls", true) == true) {
                                try {
                                    it.charStream().readLines()
                                            .map { it.trim() }
                                } catch (e: IOException) {
                                    null
                                } finally {
                                    it.close()
                                }
                            } else {
                                body.close()
                                null
                            }
                        }
                        if (lines != null) {
                            Observable.from(lines.map {
                                RE_PLS_URI.matchEntire(it)?.groupValues?.get(1)
                            }.filterNotNull())
                        } else {
                            Observable.empty<String>()
                        }
                    }
                    .distinct()
        }

        internal fun extractM3u(network: OkNetwork, url: String): Observable<String> {
            val rootUrl = url.subSequence(0, url.lastIndexOf('/'))

            return network.getUrl(url)
                    .compose(OkNetwork.AS_READER)
                    .flatMap { reader ->
                        val urls = try {
                            reader.readLines()
                                    .map { it.trim() }
                                    .filter { !it.startsWith('#') }
                                    .map { if (it.startsWith("http")) it else "$rootUrl/$it" }
                        } catch (e: IOException) {
                            emptyList<String>()
                        } finally {
                            Util.closeQuietly(reader)
                        }
                        Observable.from(urls)
                    }
                    .distinct()
                    .publish { inp ->
                        Observable.merge(
                                inp.filter { !isM3u(it) },
                                inp.filter { isM3u(it) }.flatMap { extractM3u(network, it) })
                    }.distinct()
                    .doOnError { Timber.e(it, "Failed to resolve playlist, returning original url") }
                    .onErrorReturn { url }
                    .switchIfEmpty(Observable.just(url))
        }
    }
}
