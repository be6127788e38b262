/*
 * Drains stored measurement hits to the analytics service. wakeUp queues a run on one background
 * thread, and that run reads, sends and deletes hits through the HitDao until none remain or a
 * send fails. The pending flag links the two, so at most one run waits in the queue at a time.
 */
package com.ixrotor.android.mln.measurement.dispatcher

import com.ixrotor.android.mln.measurement.register.HitDao
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sends the stored hits in batches of twenty on its own thread, oldest first, deleting each batch
 * once the server has accepted it. A failed batch stays stored until the next wake-up.
 */
class Dispatcher(private val service: GoogleAnalyticsService, private val dao: HitDao) {
    private val executor = Executors.newSingleThreadExecutor()
    private val pending = AtomicBoolean(false)

    /** Wake-ups that arrive before the queued run starts are folded into it. */
    fun wakeUp() {
        if (pending.compareAndSet(false, true)) {
            executor.execute(::dispatch)
        }
    }

    private fun dispatch() {
        // The flag is cleared before reading, so a wake-up that arrives during this run queues one
        // more run, and hits stored in the meantime still get sent.
        pending.set(false)
        var hits = dao.nextTwenty()
        while (hits.isNotEmpty()) {
            try {
                // One request carries the whole batch, with one hit's query string on each line.
                val response = service.batch(hits.joinToString("\n") { it.queryParams }).execute()
                if (!response.isSuccessful) {
                    Timber.w("Batch of %d hits refused: %d", hits.size, response.code())
                    return
                }
            } catch (e: IOException) {
                Timber.w(e, "Batch of %d hits not sent", hits.size)
                return
            }
            // Hits are deleted only after a successful response, so a crash between send and
            // delete makes a later run send the batch again.
            hits.forEach(dao::delete)
            hits = dao.nextTwenty()
        }
    }
}
