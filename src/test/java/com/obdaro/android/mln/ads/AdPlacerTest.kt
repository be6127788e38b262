/*
 * Tests the stream ad placer, which turns requested list positions into ad slots using the
 * category's in-stream settings. The first test checks that slots start at the first placement,
 * keep the minimum spacing and only grow. The second test checks that contexts without a Stream
 * placement get no placer at all.
 */
package com.obdaro.android.mln.ads

import com.obdaro.ads.config.AdConfiguration
import com.obdaro.ads.config.PlacementConfig
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.mln.ads.views.stream.AdPlacer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import rx.Observable

class AdPlacerTest {
    /**
     * Only CATEGORY has a Stream placement here; FRONT_PAGE has an Other placement and ARTICLE has
     * none, which is what the second test relies on.
     */
    private val stream = PlacementConfig.Stream(emptyList(), emptyMap(), minimumSpacing = 4, firstPlacement = 3)
    private val config = AdConfiguration.EMPTY.copy(placements = mapOf(
        ContextId.CATEGORY to mapOf(PlacementId.IN_STREAM to stream),
        ContextId.FRONT_PAGE to mapOf(PlacementId.IN_STREAM to PlacementConfig.Other(emptyList(), emptyMap()))
    ))

    @Test
    fun slotsFollowFirstPlacementAndSpacingAndNeverMoveBack() {
        val placer = AdPlacer.create(config, ContextId.CATEGORY)!!
        // Seven requests give four slots. The gaps are 5, 5 and 10, never below minimumSpacing +
        // 1, and later requests that fall behind the last slot give nothing new.
        val slots = Observable.just(0, 3, 4, 7, 5, 8, 20).compose(placer).toList().toBlocking().single()
        assertEquals(listOf(3, 8, 13, 23), slots)

        // Positions well before a late first placement all wait for it.
        val late = AdPlacer.create(AdConfiguration.EMPTY.copy(placements = mapOf(ContextId.CATEGORY to mapOf(
            PlacementId.IN_STREAM to PlacementConfig.Stream(emptyList(), emptyMap(), minimumSpacing = 3, firstPlacement = 10)))), ContextId.CATEGORY)!!
        // With firstPlacement 10, the positions 0, 5 and 9 all come before it and give only the
        // single slot 10.
        assertEquals(listOf(10), Observable.just(0, 5, 9).compose(late).toList().toBlocking().single())
    }

    @Test
    fun noStreamPlacementGivesNoPlacer() {
        assertNull(AdPlacer.create(config, ContextId.FRONT_PAGE))
        assertNull(AdPlacer.create(config, ContextId.ARTICLE))
    }
}
