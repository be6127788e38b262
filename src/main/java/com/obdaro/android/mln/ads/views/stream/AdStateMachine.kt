package com.obdaro.android.mln.ads.views.stream

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.tools.data.Preconditions
import com.google.common.base.MoreObjects
import rx.Observable
import rx.subjects.PublishSubject

/**
 * Controls the state of the current stream ad
 */
class AdStateMachine(private val adMediator: AdMediator<AdResponse.Stream>) {
  private val bus: PublishSubject<Context> = PublishSubject.create()

  fun observe(): Observable<AdState> {
    // The stream starts Idle. Each requestAd emits Requesting, then Filled, or Idle if the
    // mediator completes without an ad. flatMap lets overlapping requests interleave.
    return Observable.merge(
        bus.flatMap { context ->
          adMediator.request(context)
              .map { ad -> AdState.Filled(ad) as AdState }
              .defaultIfEmpty(AdState.Idle)
              .startWith(AdState.Requesting)
        }
            .startWith(AdState.Idle),
        adMediator.observePlaceholder().ofType(AdResponse.Stream::class.java).map { placeholder ->
          AdState.Placeholder(placeholder)
        }
    )
  }

  /**
   * Triggers an ad request
   */
  fun requestAd(context: Context) {
    Preconditions.checkOnMainThread()
    bus.onNext(context)
  }

  /**
   * Terminates state machine
   */
  fun end() {
    Preconditions.checkOnMainThread()
    // This completes only the request side. The merged stream keeps delivering placeholder states
    // until that source also completes.
    bus.onCompleted()
  }

  /**
   * Represents the state of the stream ad
   */
  sealed class AdState {
    /**
     * Signifies that the ad state machine is idle.
     */
    object Idle : AdState()

    /**
     * Signifies that the ad state machine is attempting to make an ad request
     */
    object Requesting : AdState()

    /**
     * Used to signify the ad is ready for display
     */
    class Filled(val ad: AdResponse.Stream) : AdState()

    /**
     * Signifies the presence of a placeholder in this ad slot
     */
    class Placeholder(val ad: AdResponse.Stream) : AdState()

    override fun toString(): String {
      /**
       * No fields are added, so the output is just the class name.
       */
      return MoreObjects.toStringHelper(this)
          .toString()
    }
  }
}
