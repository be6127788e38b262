/*
 * Each kind carries a lowercase key string.
 */
package com.obdaro.android.mln.content.data

/** Kind of push channel: news topics, weather alerts, or anything else. */
enum class PushType(val key: String) {
    NEWS("news"),
    WEATHER("weather"),
    OTHER("other")
}
