/*
 * Drives Dispatcher against a local MockWebServer and an in-memory Room database. Hits go in
 * through the DAO, wakeUp is called, and the tests then read what the server received and how many
 * hits remain. Each test gets its own server, database and Dispatcher from the field initializers,
 * and tearDown releases them.
 */
package com.ixrotor.android.mln.measurement

import androidx.room.Room
import com.ixrotor.android.mln.measurement.dispatcher.Dispatcher
import com.ixrotor.android.mln.measurement.dispatcher.GoogleAnalyticsService
import com.ixrotor.android.mln.measurement.register.GAHitsRegister
import com.ixrotor.android.mln.measurement.register.Hit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DispatcherTest {

    /**
     * Port 0 lets the OS pick a free port. The Retrofit base URL is read from the running server,
     * so it always matches that port.
     */
    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
    /**
     * allowMainThreadQueries lets the test thread call the DAO directly.
     */
    private val register = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), GAHitsRegister::class.java)
        .allowMainThreadQueries().build()
    private val dao = register.hitDao()
    private val dispatcher = Dispatcher(
        Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(ScalarsConverterFactory.create()).build()
            .create(GoogleAnalyticsService::class.java),
        dao
    )

    @After
    fun tearDown() {
        server.shutdown()
        register.close()
    }

    /**
     * Hit i gets the body hit=i and queryTime i, so insertion order and queryTime order agree. The
     * oldest-first assertions rely on this.
     */
    private fun queue(count: Int) = repeat(count) { dao.insert(Hit("hit=$it", queryTime = it.toLong())) }

    private fun awaitHits(count: Int) {
        // Polls every 10 ms for up to 5 s and then asserts, so a timeout fails showing the real
        // count.
        val end = System.currentTimeMillis() + 5000
        while (dao.numberOfHits() != count && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(count, dao.numberOfHits())
    }

    @Test
    fun sendsQueuedHitsOldestFirstInBatchesOfTwentyAndDeletesThem() {
        repeat(3) { server.enqueue(MockResponse()) }
        queue(45)
        dispatcher.wakeUp()

        // Three responses are queued for three requests. 45 hits in batches of 20 split into 20,
        // 20 and 5, and the last batch must be hit=40 to hit=44.
        val batches = (0..2).map { server.takeRequest(5, TimeUnit.SECONDS)!! }
        assertEquals(listOf("/batch"), batches.map { it.path }.distinct())
        val bodies = batches.map { it.body.readUtf8().lines() }
        assertEquals(listOf(20, 20, 5), bodies.map { it.size })
        assertEquals((40..44).map { "hit=$it" }, bodies[2])
        awaitHits(0)
    }

    @Test
    fun keepsARefusedBatch() {
        server.enqueue(MockResponse().setResponseCode(500))
        queue(3)
        dispatcher.wakeUp()

        // The three hits must arrive as one body, joined by newlines in insertion order.
        assertEquals("hit=0\nhit=1\nhit=2", server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())
        // Gives the dispatcher time to act on the 500 before the count is checked, so a late
        // deletion would still show up as a failure.
        Thread.sleep(200)
        awaitHits(3)
    }
}
