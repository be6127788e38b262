/*
 * Injects stream ads into a RecyclerView whose adapter is a mutable stream adapter by running one
 * reactive control loop. Ad states from an AdStateMachine, attached view holder positions, and
 * placement positions that the AdPlacer derives from them are merged into a single input stream.
 * On the main thread, scan reduces that stream into an AdModel, and each non-NoOp action it
 * carries becomes an adapter side effect. Each placed ad triggers the next request, and
 * placeholder ads are only used to attach Nativo tracking, never inserted.
 */
package com.obdaro.android.mln.ads.views.stream

import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.nativo.NativoAdNetwork
import com.obdaro.android.mln.ads.mediation.nativo.NativoAdRequest
import com.obdaro.android.mln.ads.networks.nativo.stream.NativoTrackingHook
import com.google.common.base.MoreObjects
import com.ixrotor.android.mln.kotlin.extensions.allViews
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.util.StreamDataUtils
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/*
 * Each requested ad gets shunted to the (soonest) correct stream position, and tracking hooks
 * are only attached for current stream adapter items.
 */
object StreamAdInjector {

    /**
     * Scroll and placement inputs both come from the same distinct attached positions; ad inputs
     * come from the state machine.
     */
    private sealed class Inputs {
        data class ScrollUpdate(val position: Int) : Inputs()
        data class AdUpdate(val adState: AdStateMachine.AdState) : Inputs()
        data class PlacementUpdate(val position: Int) : Inputs()
    }

    /**
     * Only actions other than NoOp reach the side-effect subscriber, because NoOp is filtered out
     * after the reducer.
     */
    private sealed class ViewAction {
        override fun toString(): String = when (this) {
            is PlaceAndRequestAd -> super.toString()
            else -> MoreObjects.toStringHelper(this).toString()
        }

        object NoOp : ViewAction()
        object RequestAd : ViewAction()
        data class TrackAds(val position: Int, val ads: List<AdResponse.Stream>) : ViewAction()
        data class PlaceAndRequestAd(val position: Int, val ad: AdResponse.Stream, val placeholders: List<AdResponse.Stream>) : ViewAction()
    }

    /**
     * Requires a StreamAdapter.Mutable adapter, otherwise checkNotNull throws
     * IllegalStateException before anything is subscribed. The caller owns the returned
     * subscription and stops the loop by unsubscribing.
     */
    fun inject(adRequester: AdMediator<AdResponse.Stream>, recyclerView: RecyclerView, adPlacer: AdPlacer): Subscription {
        val adapter = recyclerView.adapter as? StreamAdapter.Mutable
        checkNotNull(adapter) {
            "Unable to inject ads into a RecyclerView without a StreamAdapter.Mutable adapter"
        }

        // For use in the final side effects to load additional ad requests
        val ctx = recyclerView.context

        // Tracking hook
        val requiresTracker = NativoAdNetwork.requiresTracker(adRequester)
        // The tracker exists only when the network needs it, so every later trackAd call is
        // skipped through ?. when it is null.
        val tracker = if (requiresTracker) NativoTrackingHook(recyclerView) else null
        tracker?.let { adapter.addHook(it) }

        // Setup the ad request state machine
        val adStateMachine = AdStateMachine(adRequester)

        val subcat = adRequester.targeting.subcategoryName
        Timber.d("Injecting ads for %s with first = %s and minimum spacing = %s", subcat, adPlacer.initial, adPlacer.minSpacing)

        // highest adapter position among the views currently attached
        var initialDisplayedPosition = 0
        // Takes the highest adapter position among attached children so the loop has a starting
        // position before any scroll. For example, children at 3, 4 and 5 give 5. The 0 baseline
        // with coerceAtLeast keeps a pending holder's -1 from winning.
        for (view in recyclerView.allViews()) {
            initialDisplayedPosition = initialDisplayedPosition.coerceAtLeast(recyclerView.getChildViewHolder(view).adapterPosition)
        }

        // publish shares one attach stream between the placer and the scroll mapping, so both see
        // the same positions. distinctUntilChanged drops repeats, turning 5, 5, 6 into 5, 6.
        val subscription = Observable.merge<Inputs>(
            // convert AdStates being emitted by the state machine into inputs for our control loop
            adStateMachine.observe().map { Inputs.AdUpdate(it) },
            // convert scroll events into inputs for our control loop
            OnViewHolderAttached
                .observe(recyclerView)
                .map { it.adapterPosition }
                .startWith(initialDisplayedPosition)
                .distinctUntilChanged()
                .publish {
                    Observable.merge<Inputs>(
                        it.compose(adPlacer)
                            .map { Inputs.PlacementUpdate(it) },
                        it.map { Inputs.ScrollUpdate(it) }
                    )
                }
        )
            .observeOn(AndroidSchedulers.mainThread())
            .scan(AdModel(AdStateMachine.AdState.Idle, null, ViewAction.NoOp, arrayListOf())) { prevModel, input ->

                // default to NoOp; turned into an action when the state transition has a consequence.
                val model: AdModel = prevModel.copy(action = ViewAction.NoOp)

                // very similar to a standard flux reducer (with scan as our equivalent store)
                return@scan when (input) {
                    is Inputs.AdUpdate -> model.withAdState(input.adState)
                    is Inputs.PlacementUpdate -> model.withPosition(input.position)
                    is Inputs.ScrollUpdate -> model.afterScroll()
                }
            }
            .map(AdModel::action)
            .filter { it != ViewAction.NoOp }
            .subscribe({
                // The controller for the rv side effects.
                if (it === ViewAction.RequestAd) {
                    // RequestAd is only produced by afterScroll from Idle, so the first scroll
                    // input starts the first request.
                    adStateMachine.requestAd(ctx)
                } else if (it is ViewAction.PlaceAndRequestAd) {
                    // Placeholders gathered before this ad are tracked at the same position before
                    // the ad shifts items down.
                    if (!it.placeholders.isEmpty()) {
                        setupPlaceholders(it.placeholders, adapter, it.position, tracker)
                    }
                    placeAd(adapter, it.position, it.ad, tracker)
                    // The model has already moved to Requesting, so this keeps exactly one request
                    // following each placement.
                    adStateMachine.requestAd(ctx)
                } else if (it is ViewAction.TrackAds) {
                    setupPlaceholders(it.ads, adapter, it.position, tracker)
                } else {
                    Timber.e("ignoring action: $it")
                }
            }, { e ->
                Timber.e(e, "Failure while attempting to inject ads into stream.  Stream ads will be disabled until next injection")
                // The chain is terminated after an error, so no more ads appear until inject is
                // called again.
                adStateMachine.end()
            }, {
                Timber.v("StreamAdInjection control chain completed")
                adStateMachine.end()
            })

        return subscription
    }

    private fun placeAd(adapter: StreamAdapter.Mutable,
                        position: Int,
                        ad: AdResponse.Stream,
                        nativoTracker: NativoTrackingHook?) {
        val itemCount = adapter.itemCount
        // Accepts only 0 <= position < itemCount. For example, with 10 items, position 10 is
        // rejected.
        if (position < 0 || itemCount <= position) {
            Timber.d("Ignoring placement request to %d outside of adapter size %d", position, adapter.itemCount)
            return
        }

        // Refuses to insert next to guarded data, which could still change under the inserted ad.
        if (isPositionGuarded(adapter, position)) {
            // TODO we don't really need to deny placement when the data is not the same instance...
            Timber.d("Ignoring placement request because insertion point is guarded")
            return
        }

        // A Nativo ad without content is not inserted, but tracking is still attached to whatever
        // item now sits at that position.
        if (ad is NativoAdRequest.Response) {
            if(ad.nativoAd.isAdContentAvailable){
                insertAd(adapter, position, ad.getStreamData(true))
            }
            else{
                Timber.i("Skipping nativo ad placement because ad contains no content")
            }
            // The item id is narrowed from Long to Int for the tracker.
            nativoTracker?.trackAd(adapter.getItemId(position).toInt(), ad.nativoAd)
        } else {
            insertAd(adapter, position, ad.getStreamData(true))
        }
    }

    private fun setupPlaceholders(placeholders: List<AdResponse.Stream>,
                                  adapter: StreamAdapter.Mutable,
                                  position: Int,
                                  nativoTracker: NativoTrackingHook?) {
        // Every placeholder is checked against the same position, and only Nativo placeholder
        // responses are tracked.
        for (ad in placeholders) {
            val itemCount = adapter.itemCount
            if (position < 0 || itemCount <= position) {
                Timber.d("Ignoring placeholder request at %d outside of adapter size %d",
                    position,
                    adapter.itemCount)
            } else if (ad is NativoAdRequest.PlaceholderResponse) {
                Timber.d("Setting nativo tracker from placeholder at index:$position")
                nativoTracker?.trackAd(adapter.getItemId(position).toInt(), ad.adResponse.nativoAd)
            } else {
                Timber.w("Unexpected Placeholder ad type:${ad.javaClass.simpleName}. Ignoring.")
            }
        }
    }

    private fun insertAd(adapter: StreamAdapter.Mutable, position: Int, ad: StreamData) {
        Timber.i("Placing ad at position %d : %s", position, ad.javaClass.canonicalName)
        // The data is added before the notify call so the RecyclerView sees the new item count
        // when it shifts the following rows.
        adapter.addData(position, ad)
        adapter.notifyItemInserted(position)
    }

    // Data is guarded if it is assumed to be a placeholder or loading state and therefore could change.
    private fun isPositionGuarded(adapter: StreamAdapter, position: Int): Boolean {
        // A slot is guarded if the item at it guards PREVIOUS or the item before it guards NEXT.
        // At position 0 the previous lookup uses -1 and yields null.
        val current: StreamData? = adapter.getStreamData(position)
        val previous: StreamData? = adapter.getStreamData(position - 1)
        return if (current?.let { StreamDataUtils.getGuardingDirection(it) } == StreamData.Guardable.Direction.PREVIOUS) {
            true
        } else if (previous?.let { StreamDataUtils.getGuardingDirection(it) } == StreamData.Guardable.Direction.NEXT) {
            true
        } else {
            false
        }
    }

    private fun StreamAdapter.getStreamData(position: Int): StreamData? {
        // Returns null for an empty adapter or a negative position, which lets the guard check
        // treat those as unguarded.
        if (itemCount > 0 && position >= 0 && itemCount >= position) {
            return getCell(position).data
        }
        return null
    }

    /**
     * State used to keep track of user scroll status, current visible position, whether or not the current ad slot
     * is 'loaded' or 'empty', and the resulting action to emit.
     */
    private data class AdModel(val adState: AdStateMachine.AdState,
                               val position: Int?,
                               val action: ViewAction,
                               val placeholderList: MutableList<AdResponse.Stream>) {

        /**
         * A new ad state first tries to pair with a stored position. Otherwise the state is just
         * recorded.
         */
        fun withAdState(state: AdStateMachine.AdState): AdModel {
            val placementModel = copyWithPlacement(state, position)
            return placementModel ?: copy(adState = state)
        }

        /**
         * A new placement first tries to pair with the current ad state. Otherwise the position is
         * stored for a later Filled state.
         */
        fun withPosition(position: Int): AdModel {
            val placementModel = copyWithPlacement(adState, position)
            return placementModel ?: copy(position = position)
        }

        /**
         * Only an Idle model issues a request, so scrolling while an ad is Requesting or Filled
         * changes nothing.
         */
        fun afterScroll(): AdModel =
            if (adState != AdStateMachine.AdState.Idle) {
                this
            } else {
                copy(adState = AdStateMachine.AdState.Requesting, action = ViewAction.RequestAd)
            }

        /**
         * Returns null when no action follows, letting callers fall back to storing the input.
         */
        private fun copyWithPlacement(adState: AdStateMachine.AdState, position: Int?): AdModel? =
            when {
                // Clearing the position makes the next ad wait for a fresh placement, and the list
                // is handed to the action and replaced with a new one.
                adState is AdStateMachine.AdState.Filled && position != null -> {
                    copy(adState = AdStateMachine.AdState.Requesting,
                        position = null,
                        action = ViewAction.PlaceAndRequestAd(position, adState.ad, placeholderList),
                        placeholderList = arrayListOf())
                }
                // The placeholder branch mutates the list in place and leaves adState unchanged.
                // For example, placeholder p1 arrives with no position, giving [p1] while the
                // state stays Requesting. Placement 8 then only stores 8, and a later Filled ad
                // emits PlaceAndRequestAd at 8 with [p1].
                adState is AdStateMachine.AdState.Placeholder -> {
                    if (position != null) {
                        placeholderList.add(adState.ad)
                        // With a position known, tracking is emitted immediately and the position
                        // is kept for the next Filled ad.
                        copy(
                            action = ViewAction.TrackAds(position, placeholderList),
                            placeholderList = arrayListOf()
                        )
                    } else {
                        placeholderList.add(adState.ad)
                        copy(placeholderList = placeholderList)
                    }
                }
                else -> null
            }
    }
}
