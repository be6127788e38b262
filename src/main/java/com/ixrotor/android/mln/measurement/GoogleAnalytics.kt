/*
 * Keeps one shared instance that queues hits from its trackers, stores each hit in the hit
 * register's database off the calling thread, and then wakes the dispatcher. getInstance builds
 * the instance and the dispatcher on its first call, while getInitilizedInstance only returns the
 * instance that already exists.
 */
package com.ixrotor.android.mln.measurement

import android.content.Context
import com.jakewharton.rxrelay2.PublishRelay
import com.ixrotor.android.mln.measurement.dispatcher.Dispatcher
import com.ixrotor.android.mln.measurement.dispatcher.ServiceProvider
import com.ixrotor.android.mln.measurement.register.GAHitsRegister
import com.ixrotor.android.mln.measurement.register.Hit
import io.reactivex.schedulers.Schedulers

class GoogleAnalytics private constructor(private val context: Context) {

  /**
   * Global values are added automatically to every event sent through this tracker.
   */
  val globalValues = mutableMapOf<String, String>()

  private val relay = PublishRelay.create<Hit>()

  private val register = GAHitsRegister.getInstance(context)

  //TODO: Do we need to dispose the subscription? when?
  private val disposable = relay.observeOn(Schedulers.newThread()).subscribe {
    register.hitDao().insert(it)
    dispatcher?.wakeUp()
  }

  fun newTracker(trackingId: String, clientId: String): Tracker {
    return Tracker(context, trackingId, clientId, this)
  }

  internal fun addHit(hit: Hit) = relay.accept(hit)

  companion object {
    private var dispatcher: Dispatcher? = null
    private var googleAnalytics: GoogleAnalytics? = null

    // Later calls ignore their context and return the cached instance.
    fun getInstance(context: Context): GoogleAnalytics {
      val analytics = googleAnalytics
      return if (analytics != null) {
        analytics
      } else {
        GoogleAnalytics(context).also {
          dispatcher = Dispatcher(
              ServiceProvider.service,
              GAHitsRegister.getInstance(context).hitDao())
          googleAnalytics = it
        }
      }
    }

    // Throws NullPointerException if getInstance has not run yet.
    fun getInitilizedInstance() = googleAnalytics!!
  }
}
