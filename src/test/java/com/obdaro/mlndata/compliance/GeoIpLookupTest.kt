/*
 * Checks how geo-IP replies map to Compliance areas. Each area call queues one reply, builds a
 * fresh lookup from the provider list and blocks for its single result. The request count at the
 * end shows which lookups actually reached the server.
 */
package com.obdaro.mlndata.compliance

import com.obdaro.mlndata.answer
import com.obdaro.mlndata.compliance.geoip.GeoIpLookupFactory
import com.obdaro.mlndata.network
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Under Robolectric: RxJava's schedulers and buffers look for Android's Build. */
@RunWith(RobolectricTestRunner::class)
class GeoIpLookupTest {
    @get:Rule
    val server = MockWebServer()

    /**
     * Only the second entry carries an API key and host, and those are what the lookup uses. A
     * list holding just the first kind of entry makes no request, as the last lookup shows.
     */
    private val config = """[{"provider": "other"}, {"provider": "Naviga", "config": {"apiKey": "k1", "host": "geo.example"}}]"""

    private fun area(answer: String, code: Int = 200): Compliance {
        server.answer(answer, code)
        return GeoIpLookupFactory.create(server.network(), config).lookupComplianceAreas().toBlocking().single()
    }

    @Test
    fun regionsMapToComplianceAreas() {
        // The country comes in lower case here ("us"), yet region CA still maps to CCPA.
        assertEquals(Compliance.CCPA, area("""{"ip": "1.2.3.4", "location": {"country": "us", "region": "CA"}}"""))
        // The API key from the provider config is sent as the auth query parameter on /lookup.
        assertEquals("/lookup?auth=k1", server.takeRequest().path)
        assertEquals(Compliance.NONE, area("""{"location": {"country": "US", "region": "NY"}}"""))
        // With a country but no region, the answer is UNKNOWN, not NONE.
        assertEquals(Compliance.UNKNOWN, area("""{"location": {"country": "US"}}"""))
        // A 502 becomes UNKNOWN instead of an error.
        assertEquals(Compliance.UNKNOWN, area("", 502))
        assertEquals(Compliance.UNKNOWN, GeoIpLookupFactory.create(server.network(), "[{\"provider\": \"other\"}]")
            .lookupComplianceAreas().toBlocking().single())
        // Four replies were queued and four requests were made, so the lookup built from the list
        // without a usable provider never called the server.
        assertEquals(4, server.requestCount)
    }
}
