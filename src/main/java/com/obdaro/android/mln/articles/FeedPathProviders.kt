/*
 * Decides which feed paths a subcategory's list loads, adding weather push feeds only to the push
 * subcategory.
 */
package com.obdaro.android.mln.articles

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.content.FeedPathProvider
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.FeedPathContainer

object FeedPathProviders {
    /**
     * The feeds of a subcategory; the alerts (push) subcategory also takes the feeds of the
     * weather channels the user follows with pushes on.
     */
    @JvmStatic
    fun augment(subcategory: Subcategory): FeedPathProvider {
        if (subcategory.subcategoryType != SubcategoryType.PUSH) return subcategory
        val weatherFeeds = MobileLocalNews.getPushModule().pushManager.weatherManager.allSubscriptions
                .map { it.channel }
                .filter { it.isPushEnabled }
                .mapNotNull { it.channelFeed }
        // With no weather feeds left after the filters, the subcategory itself is returned.
        // Otherwise a new container keeps its push info and appends the weather feeds after its
        // own paths, so two paths plus one feed gives three.
        return if (weatherFeeds.isEmpty()) subcategory
        else FeedPathContainer(subcategory.pushInfo, subcategory.paths + weatherFeeds)
    }
}
