/*
 * Turns RecyclerView child-attach callbacks into an Observable of view holders. Each subscription
 * registers its own listener, which forwards attached views until unsubscribing removes it. Detach
 * events are ignored, and backpressure keeps only the newest holder.
 */
package com.obdaro.android.mln.ads.views.stream

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import rx.Observable
import rx.Subscriber
import rx.subscriptions.Subscriptions

internal class OnViewHolderAttached private constructor(val subscriber: Subscriber<in View>) :
    RecyclerView.OnChildAttachStateChangeListener {
  override fun onChildViewAttachedToWindow(view: View) {
    // This guard drops callbacks that arrive after unsubscribe but before the listener is removed.
    if (!subscriber.isUnsubscribed) {
      subscriber.onNext(view)
    }
  }

  override fun onChildViewDetachedFromWindow(view: View) {}
  companion object {
    @JvmStatic
    fun observe(recyclerView: RecyclerView): Observable<RecyclerView.ViewHolder> {
      return Observable.unsafeCreate<View> { sub: Subscriber<in View> ->
        val listener = OnViewHolderAttached(sub)
        // The cleanup is attached before registering, so unsubscribing removes exactly this
        // subscriber's listener.
        sub.add(
            Subscriptions.create { recyclerView.removeOnChildAttachStateChangeListener(listener) }
        )
        recyclerView.addOnChildAttachStateChangeListener(listener)
      }
          .map { view: View -> recyclerView.getChildViewHolder(view) }
          .onBackpressureLatest()
    }
  }
}
