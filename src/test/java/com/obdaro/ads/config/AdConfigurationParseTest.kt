/*
 * Parses one JSON configuration that mixes valid and broken entries, using the Gson from
 * AdGsonAdapter.adapt. The test checks both what survives and the ordered list of issues recorded
 * for what was dropped. Unknown slots and types, empty or incomplete configs, and references to
 * missing networks must be skipped or reported, never fail the whole parse.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.ParseIssue.Reason
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test

class AdConfigurationParseTest {
    private val json = """{
      "headerNetworks": [
        {"id": "a9", "type": "A9", "config": {"android": {"platform_uuid": "u", "slots": {"banner": "s1", "bogus": "s2"}}}},
        {"id": "a9b", "type": "A9", "config": {"android": {"platform_uuid": "u", "slots": {}}}}
      ],
      "networks": [
        {"id": "dfp", "type": "DFP", "config": {"adUnitId": "/1/unit", "headerNetworkId": "a9", "timeOut": "5"}},
        {"id": "mln", "type": "MLN", "config": {"requestUrl": "r", "clickUrl": "c", "impressionUrl": "i"}},
        {"id": "vast", "type": "VAST", "config": {"url": "v", "headerNetworkId": "a9b"}},
        {"id": "fb", "type": "FACEBOOK", "config": {}},
        {"id": "x", "type": "NOPE", "config": {}},
        {"id": "nat", "type": "NATIVO", "config": {"sectionUrls": {"android": {"a": null}}}}
      ],
      "placements": {
        "category": {
          "inStream": {"networkOrder": [{"networkId": "dfp", "networkParam": {"type": "display", "adSizes": ["RECTANGLE"]}},
                                        {"networkId": "mln", "networkParam": {"type": "native"}}, {"networkId": "gone"}, {"networkId": "mln"}],
                       "settings": {"phone": {"minimumSpacing": 5}}, "targeting": {"k": "v"}},
          "banner": {"networkOrder": [{"networkId": "fb"}]},
          "nope": {"networkOrder": [{"networkId": "mln"}]}
        },
        "media": {"videoPlay": {"networkOrder": [{"networkId": "vast"}]}},
        "weather": {"banner": {"networkOrder": [{"networkId": "mln"}]}}
      }
    }"""

    @Test
    fun goodPartsParseAndBrokenOnesAreReported() {
        val config = AdGsonAdapter.adapt(GsonBuilder()).create().fromJson(json, AdConfiguration::class.java)

        // Slot bogus is not a known size, so header network a9 keeps only banner. Header network
        // a9b has no slots and becomes the first issue.
        assertEquals(HeaderNetworkConfig.A9("a9", "u", mapOf(HeaderNetworkConfig.A9.AdSize.BANNER to "s1")), config.headerNetworks["a9"])
        // fb lacks its required config, x has the unknown type NOPE, and nat has a null section
        // URL, so each is dropped and reported in the order listed.
        assertEquals(setOf("dfp", "mln", "vast"), config.adNetworks.keys)
        val dfp = config.adNetworks["dfp"] as AdNetworkConfig.DFP
        // timeOut arrives as the string 5 and must be read as the number 5. bannerRotationDelay is
        // not in the JSON yet is expected as 30.
        assertEquals(listOf("/1/unit", "a9", 5, 30), listOf(dfp.adUnitId, dfp.headerNetworkId, dfp.timeOut, dfp.bannerRotationDelay))
        // vast names a9b, which was dropped, so only its header reference is cleared and vast
        // itself is kept.
        assertEquals(null, (config.adNetworks["vast"] as AdNetworkConfig.Vast).headerNetworkId)

        val stream = config.getPlacement(ContextId.CATEGORY, PlacementId.IN_STREAM) as PlacementConfig.Stream
        // Of four entries, dfp keeps its display parameter and gone is reported as an invalid
        // network id. The two mln entries must yield a single mln entry with no parameter, and the
        // native parameter on mln is reported as unsupported.
        assertEquals(
            listOf(
                PlacementConfig.NetworkOrderEntry("dfp", AdNetworkParameter.Dfp.Display(listOf(AdNetworkParameter.Dfp.AdSize.RECTANGLE))),
                PlacementConfig.NetworkOrderEntry("mln", null)
            ), stream.networkOrder
        )
        // minimumSpacing comes from settings.phone. firstPlacement is not in the JSON and is
        // expected as 2.
        assertEquals(listOf(5, 2, mapOf("k" to "v")), listOf(stream.minimumSpacing, stream.firstPlacement, stream.targeting))
        // The banner's only network, fb, was dropped, so the placement is reported as an empty
        // waterfall and resolves to PlacementConfig.NONE.
        assertEquals(PlacementConfig.NONE, config.getPlacement(ContextId.CATEGORY, PlacementId.BANNER))
        // The videoPlay key under media must be read as PlacementId.VIDEO.
        assertEquals(listOf("vast"), config.getPlacement(ContextId.MEDIA, PlacementId.VIDEO).networkOrder.map { it.id })

        // Issues are expected in the order recorded: header networks, then networks, then each
        // placement as it is read. Category nope and the weather context are reported rather than
        // parsed.
        assertEquals(
            listOf(
                "header" to Reason.HEADER_EMPTY_A9_CONFIG,
                "adNetwork" to Reason.NETWORK_FACEBOOK_MISSING_REQ_CONFIG,
                "adNetwork" to Reason.NETWORK_MISSING_TYPE_OR_ID,
                "adNetwork" to Reason.NETWORK_NATIVO_MISSING_SECTION_URLS,
                "CATEGORY.IN_STREAM" to Reason.PLACEMENT_NETWORK_TYPE_DOES_NOT_SUPPORT_REQ_PARAM,
                "CATEGORY.IN_STREAM" to Reason.PLACEMENT_INVALID_NETWORK_ID,
                "CATEGORY.BANNER" to Reason.PLACEMENT_INVALID_NETWORK_ID,
                "CATEGORY.BANNER" to Reason.PLACEMENT_EMPTY_WATERFALL,
                "CATEGORY" to Reason.PLACEMENT_INVALID_PLACEMENT_ID,
                "MEDIA" to Reason.PLACEMENT_INVALID_CONTEXT_ID
            ), config.issues.map { it.phase.name to it.reason }
        )
    }
}
