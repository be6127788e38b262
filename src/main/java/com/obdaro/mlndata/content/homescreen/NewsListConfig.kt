/*
 * Turns the news-list settings Gson read into a NewsListConfig, forcing the article count to at
 * least 1.
 */
package com.obdaro.mlndata.content.homescreen

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsListConfig(val hasHero: Boolean, val articleCount: Int) : WidgetConfig {
    class Data(
        @Expose @SerializedName("hero") val hasHero: Boolean,
        @Expose @SerializedName("article_count") val articleCount: Int,
        @Expose val name: String?) {
        fun parseConfig(): NewsListConfig {
            // A count of 0 or -3 becomes 1, and 5 stays 5.
            return NewsListConfig(hasHero, Math.max(1, articleCount))
        }

        override fun toString() = """NewsListConfigData("$name", hero:$hasHero, articles:$articleCount)"""
    }

    override fun toString() = """NewsListConfig(hero:$hasHero, articles:$articleCount)"""
}
