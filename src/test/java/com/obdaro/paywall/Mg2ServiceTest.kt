/*
 * Tests Mg2Service login and entitlement against MockWebServer, using a fixed clock and a user
 * file in a temporary folder. authorize sends a login request and, only if the login is
 * authenticated, a DigitalAccess check. Each service(at) call makes a new instance over the same
 * file, like a later app start: it re-checks a stored user with the server, or drops the user
 * without a request once the login is 30 days old.
 */
package com.obdaro.paywall

import com.obdaro.paywall.support.mg2.ConfigData
import com.obdaro.paywall.support.mg2.Mg2Service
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
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import java.net.InetAddress

class Mg2ServiceTest {
    @get:Rule val folder = TemporaryFolder()
    private val server = MockWebServer()
    private val t0 = Instant.parse("2024-03-01T10:00:00Z")
    private lateinit var config: ConfigData

    @Before fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // Built after start because the base URL needs the server's port. The 30 is the login
        // lifetime in days that the last steps of the third test depend on.
        config = ConfigData(30, "http://127.0.0.1:${server.port}/mg2/", "key", "src", "mg", "cc", "pc", "ENT")
    }

    @After fun tearDown() = server.shutdown()

    /**
     * Every instance shares user.json in the temporary folder, so a user stored by one is seen by
     * the next.
     */
    private fun service(at: Instant) =
        Mg2Service(config, folder.root.resolve("user.json"), Clock.fixed(at, ZoneOffset.UTC), OkHttpClient())

    private fun answer(json: String) = server.enqueue(MockResponse().setBody(json))

    private val authenticated = """{"Result":{"Authenticated":true,"CustomerRegistrationId":"42"}}"""

    @Test fun refusedLoginIsNotAuthenticated() {
        // "{}" has no Authenticated flag, so the login is refused and no access check follows; the
        // request count of 1 confirms it.
        answer("{}")
        val auth = service(t0).authorize("ann", "wrong")
        assertEquals(PaywallAuthorization.Status.UNAUTHORIZED, auth.status)
        assertEquals("AUTHENTICATION FAILED", auth.message)
        assertEquals(1, server.requestCount)
        // The login name is sent in the JSON request body.
        assertTrue(server.takeRequest().body.readUtf8().contains("\"LoginName\":\"ann\""))
    }

    @Test fun authenticatedButNotEntitled() {
        answer(authenticated)
        answer("""{"Result":{"IsAuthorized":false}}""")
        val service = service(t0)
        val auth = service.authorize("ann", "secret")
        assertEquals(PaywallAuthorization.Status.UNAUTHORIZED, auth.status)
        // Authenticated but not authorized leaves no user, either on the result or on the service.
        assertFalse(auth.user.isPresent)
        assertFalse(service.authorizedUser.isPresent)
        // Skips the login request so the next one taken is the access check.
        server.takeRequest()
        val access = server.takeRequest()
        assertEquals("/mg2/DigitalAccess", access.path)
        // The access check carries the registration id from the login reply and the entitlement
        // code from the config.
        assertTrue(access.body.readUtf8().contains("\"CustomerRegistrationId\":\"42\",\"EntitlementCode\":\"ENT\""))
    }

    @Test fun entitledOnlyWhenServerSaysSoAndLoginExpires() {
        answer(authenticated)
        answer("""{"Result":{"IsAuthorized":true}}""")
        val auth = service(t0).authorize("ann", "secret")
        assertEquals(PaywallAuthorization.Status.AUTHORIZED, auth.status)
        assertEquals("42", auth.user.get().id)

        // a later start re-checks the stored user with the server
        answer("""{"Result":{"IsAuthorized":true}}""")
        // At 29 days the stored login is still valid; the new instance makes one access check,
        // bringing the count to 3.
        assertTrue(service(t0 + Duration.ofDays(29)).authorizedUser.isPresent)
        assertEquals(3, server.requestCount)

        // past loginValidDurationDays the stored login is gone without asking the server
        assertFalse(service(t0 + Duration.ofDays(30)).authorizedUser.isPresent)
        assertEquals(3, server.requestCount)
    }

    @Test fun storedUserLoggedOutWhenServerRevokes() {
        answer(authenticated)
        answer("""{"Result":{"IsAuthorized":true}}""")
        service(t0).authorize("ann", "secret")
        answer("""{"Result":{"IsAuthorized":false}}""")
        // When the re-check on a later start says not authorized, the stored user is dropped.
        assertFalse(service(t0 + Duration.ofDays(1)).authorizedUser.isPresent)
    }
}
