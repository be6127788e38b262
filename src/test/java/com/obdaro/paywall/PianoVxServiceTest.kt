/*
 * Tests a paywall service that logs in from a redirect URL. The code in the URL is exchanged for
 * an access token, and an access check is then made with that token as bearer. login queues both
 * replies in that order and sends the redirect. A refused token exchange ends after one request,
 * and access that is not granted stores no user.
 */
package com.obdaro.paywall

import com.obdaro.paywall.support.vx.ConfigData
import com.obdaro.paywall.support.vx.PianoVxService
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.threeten.bp.Clock
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import java.net.InetAddress

class PianoVxServiceTest {
    @get:Rule val folder = TemporaryFolder()
    private val server = MockWebServer()
    /**
     * Rebuilt before every test on a fresh temporary file and the same fixed clock.
     */
    private lateinit var service: PianoVxService

    @Before fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // the service names Piano's hosts; every request is sent to the local server instead
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
        // The identity host named here is replaced by the interceptor for every request.
        val config = ConfigData(30, "id.tinypass.com", "client", "resource", "secret")
        service = PianoVxService(config, folder.root.resolve("vx.json"),
            Clock.fixed(Instant.parse("2024-03-01T10:00:00Z"), ZoneOffset.UTC), client)
    }

    @After fun tearDown() = server.shutdown()

    /**
     * Queues a token reply carrying "tok" and an access reply with the given granted flag. It then
     * passes a redirect URL on the service's own redirect host with code=abc.
     */
    private fun login(granted: Boolean): PaywallAuthorization {
        server.enqueue(MockResponse().setBody("""{"code":0,"access_token":"tok"}"""))
        server.enqueue(MockResponse().setBody(
            """{"code":0,"access":{"granted":$granted,"user":{"uid":"u1","first_name":"Ann","last_name":"Lee"}}}"""))
        return service.processResponseForAuthorization("https://${service.redirectHost}/?code=abc")
    }

    @Test fun redirectCodeBecomesTokenAndGrantedAccess() {
        val auth = login(granted = true)
        assertEquals(PaywallAuthorization.Status.AUTHORIZED, auth.status)
        // The user's name joins first and last name with a space: "Ann Lee".
        assertEquals("Ann Lee", service.authorizedUser.get().name)

        val token = server.takeRequest()
        assertEquals("/id/api/v1/identity/vxauth/token", token.path)
        // The code from the redirect goes into the form body of the token request, together with
        // the authorization_code grant type.
        assertTrue(token.body.readUtf8().contains("code=abc&grant_type=authorization_code"))
        val check = server.takeRequest()
        // rid and aid come from the config's resource and client values.
        assertEquals("/api/v3/access/check?rid=resource&aid=client", check.path)
        // The token from the exchange is sent as a bearer Authorization header.
        assertEquals("Bearer tok", check.getHeader("Authorization"))
    }

    @Test fun accessNotGrantedStaysUnpaid() {
        // With granted false the result is UNAUTHORIZED and no user is kept.
        assertEquals(PaywallAuthorization.Status.UNAUTHORIZED, login(granted = false).status)
        assertFalse(service.authorizedUser.isPresent)
    }

    @Test fun refusedTokenExchangeSkipsAccessCheck() {
        // The reply is HTTP 200, but code 401 in its body marks the exchange as refused.
        server.enqueue(MockResponse().setBody("""{"code":401}"""))
        val auth = service.processResponseForAuthorization("https://${service.redirectHost}/?code=bad")
        assertEquals(PaywallAuthorization.Status.UNAUTHORIZED, auth.status)
        // Only the token request was made; no access check followed.
        assertEquals(1, server.requestCount)
    }
}
