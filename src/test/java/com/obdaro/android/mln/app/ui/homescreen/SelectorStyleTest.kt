/*
 * Checks how each home-screen selector style orders five categories, weather and the topic
 * scroller, with wide tiles shown as H.
 */
package com.obdaro.android.mln.app.ui.homescreen

import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.weather.homescreen.WeatherStreamData
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.network.util.OkUtil
import com.google.common.base.Optional
import com.ixrotor.android.mln.streams.adapter.StreamData
import org.junit.Assert.assertEquals
import org.junit.Test

/** Five categories with weather and the topic scroller: T tile, H highlighted tile, W weather, S scroller. */
class SelectorStyleTest {
    /**
     * Categories c1 to c5 are parsed from JSON with type 1.
     */
    private val categories = (1..5).map {
        OkUtil.gson().fromJson("""{"id": "c$it", "name": "C$it", "type": 1}""", Category::class.java)
    }
    private val scroller = ScrollableData(listOf(PushTopicData.getDefaultTopic("Breaking News")))

    /**
     * Weather data is present and absent-ness is not tested; only the style's ordering is
     * compared.
     */
    private fun shape(style: SelectorStyle) =
            style.getStreamList(null, categories, scroller, Optional.absent(), true, null, StreamData.Remover {})
                    .joinToString(" ") {
                        when (it) {
                            is CategoryTileData -> if (it.isWide) "H" else "T"
                            is WeatherStreamData -> "W"
                            is ScrollableData -> "S"
                            else -> "?"
                        }
                    }

    @Test
    fun tiles() = assertEquals("T T T T W S T", shape(TilesStyle(false)))

    @Test
    fun powerStrip() = assertEquals("H H W H S H H", shape(PowerStripStyle()))

    @Test
    fun highlighter() = assertEquals("H T T W S T T", shape(HighlighterStyle(false)))
}
