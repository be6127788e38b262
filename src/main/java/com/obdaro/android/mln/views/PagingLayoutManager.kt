package com.obdaro.android.mln.views

import android.content.Context
import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.logBounds
import com.ixrotor.android.mln.kotlin.extensions.resName
import com.ixrotor.android.mln.kotlin.extensions.valueAt
import kotlin.math.min
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import timber.log.Timber

/**
 * ## What does this layout do?
 * - It's (mostly) a LinearLayout
 * - Actually laying out children depends on what view is top-most
 * - We track the top-most position in [anchor]
 * - Scroll position is largely tracked off [anchor.top]
 * - Fling/scroll gestures will either move [anchor.top], or adjust [anchor.position]
 * - [anchor] is our storage for [onSaveInstanceState] (and convenience storage for state changes)
 * - We use [peek height][getPeekHeight] and [padding][getPagedPadding] to calculate a child height
 * - Some Views can determine their own height, or at the very least peek height
 * - A View (or the View's tag) can be a [PageController], which supplies the peek height
 *   and is told about [PageState] changes
 * - [anchor.peekHeight] is an "intent" to peek that attempt to be applied when settling a scroll.
 *   It *may* be in conflict with actual decor bounds of the [anchor] view, but this isn't an immediate issue
 *
 * ## Layout
 * - When laying out views, [onLayoutChildren] fills in up to three views:
 *   - [anchor] is the [anchor.top] view
 *   - [PageState.Backing] that provides a "backing" for the previous View
 *   - [PageState.Footer] that uses [getPeekHeight], and sits below the [anchor]
 * - See [PageController.onPageState] for how views are told about their state
 *
 * ## Scrolling
 * - [onScrollStateChanged] starts settling the scroll on [RecyclerView.SCROLL_STATE_SETTLING] or [RecyclerView.SCROLL_STATE_IDLE]
 * - when [overscrollDirection] is present, scrolling further in that direction is consumed and a running scroll is stopped
 */
class PagingLayoutManager(
        defaultPeekHeight: Int,
        private val isDebugMode: Boolean = false
) : RecyclerView.LayoutManager(), RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * Any change to the default peek height alters footer positions and transition ranges, so the
     * layout has to be redone. Assigning the same value is ignored.
     */
    var defaultPeekHeight: Int by object : ObservableProperty<Int>(defaultPeekHeight) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            if (oldValue != newValue) {
                requestLayout()
            }
        }
    }
    /**
     * The listener fires only when the value actually changes, so publishing the same position on
     * every scroll frame stays silent.
     */
    var activePosition: Int by object : ObservableProperty<Int>(-1) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            if (oldValue != newValue)
                onActiveChangeListener?.onActivePositionChanged(newValue)
        }
    }
        private set
    /**
     * Held weakly so the layout manager does not keep the listener alive.
     */
    var onActiveChangeListener by WeakRef<OnActivePositionChangeListener>(null)

    private var anchor = State.DEFAULT
    /**
     * Held weakly and cleared on detach, so the manager never keeps a detached RecyclerView alive.
     * It is used only to stop a running scroll.
     */
    private var recyclerView by WeakRef<RecyclerView>()
    /**
     * Sign of the scroll distance that could not be consumed on the last scroll step: negative
     * when blocked moving up the list, positive when blocked moving down. It is null when nothing
     * was left over.
     */
    private var overscrollDirection: Int? = null
    private var isSettlingToFooter: Boolean? = null // if null, we're not settling down
    /**
     * True while no smooth scroll of our own is running. It is passed as the clamp flag, so a user
     * scroll stops at the current anchor instead of walking through pages.
     */
    private var shouldLockFling = true
    /**
     * Running average of the scroll speed, with the sign flipped relative to dy so it matches the
     * direction the anchor top moves.
     */
    private var velocity = 0f // pixels / ms

    /**
     * Calculates peek height of a view if it is either the anchor or the view right after it.
     */
    fun calculatePeekHeight(view: View): Int? {
        // Only the anchor and the view right after it have a known peek height. Any other position
        // returns null.
        val position = getPosition(view)
        return when (position) {
            anchor.position -> anchor.peekHeight
            anchor.position + 1 -> view.getPeekHeight()
            else -> null // we're laying out something at position outside of our understanding
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // With no items there is no anchor to lay out, so every view is recycled. Returning here
        // also keeps the anchor state untouched.
        if (state.itemCount == 0) return removeAndRecycleAllViews(recycler)
        // All views are scrapped and rebuilt from `anchor`, so the saved state is the only input
        // this layout uses.
        detachAndScrapAttachedViews(recycler)
        val position = anchor.position.coerceIn(0 until state.itemCount)
        // The first page has nothing above it to peek under, so any peek intent is dropped there.
        val peekHeight = if (position == 0) null else anchor.peekHeight
        // The first page may not sit below the top padding, because there is no previous page to
        // back it.
        val top = if (position == 0) anchor.top.coerceAtMost(top) else anchor.top
        anchor = State(position, top, peekHeight)

        // add anchor
        val anchorView = recycler.addRecycledView(getAnchorPageState(anchor), position, left = left, top = top)

        // add backing view (previous)
        if (top > this.top) {
            // The anchor starts below the top, so the previous page must be visible behind it.
            val backingView = recycler.addRecycledView(PageState.Backing, position - 1, left = left, top = this.top)
            positionBackingView(backingView, peekHeight)
        }

        // add footer (next)
        if (position < state.itemCount - 1 && anchorView.decorBottom < bottom) {
            val footerView = recycler.addRecycledView(PageState.Footer, position + 1, childCount,
                    left = left, top = anchorView.decorBottom
            )
            positionFooterView(footerView, anchorView)
            // if the footer sits above its peek position, push the anchor down
            val footerHeight = footerView.getPeekHeight()
            // Adding 1 puts the footer's top one pixel below its peek line. In `offsetAnchorUp`,
            // the footer counts as "exactly at peek" only at the peek line itself, so this avoids
            // advancing the anchor straight after a relayout.
            if (footerView.decorTop < bottom - footerHeight) {
                // The footer is then repositioned, because `positionFooterView` measures from the
                // anchor's new bottom.
                anchorView.offsetTopAndBottom(bottom - footerHeight - footerView.decorTop + 1)
                positionFooterView(footerView, anchorView)
            }
        }
        if (isDebugMode)
            Timber.d("layoutChildren anchorBottom is ${anchorView.decorBottom}")

        // Runs after every layout so the active position and scrim follow the rebuilt anchor.
        state.publishAnchor()
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (childCount == 0 || state.itemCount == 0) return 0
        if (dy == 0) return dy
        // Read once here, so a state change during this step does not alter how far the scroll may
        // travel.
        val lockFling = shouldLockFling

        // Common overscroll handling - stop a running scroller that keeps pushing in the overscrolled direction
        val overscroll = overscrollDirection
        // Once a scroll hits the edge, further movement the same way is swallowed. A fling or
        // smooth scroll that is still running gets stopped, so it does not keep pushing against
        // the edge.
        if (overscroll != null && overscroll * dy > 0) {
            if (state.remainingScrollVertical != 0) recyclerView?.stopScroll()
            return 0
        }

        // Layout... Work horse
        val consumed = when {
            // A negative dy, moving toward earlier items, moves the anchor down the screen by a
            // positive amount.
            dy < 0 -> offsetAnchorDown(-dy, recycler, lockFling)
            // A positive dy moves the anchor up, so the negated dy is passed in and the consumed
            // amount comes back negative.
            dy > 0 -> offsetAnchorUp(-dy, recycler, state.itemCount, lockFling)
            else -> 0 // no-op
        }

        // Tell the views on either side of us they're partially visible
        findViewByPosition(anchor.position - 1)?.getPagedControl()?.onPageState(PageState.Backing, true)
        // Views are told their state on every step with `animate = true`, so they can follow the
        // scroll continuously.
        findViewByPosition(anchor.position + 1)?.getPagedControl()?.onPageState(PageState.Footer, true)
        // `findAnchor` throws if the anchor view is not attached. After an offset pass the anchor
        // is expected to be attached.
        findAnchor(anchor.position).getPagedControl()?.onPageState(getAnchorPageState(anchor), true)

        // Common overscroll handling
        overscrollDirection = (dy + consumed).let { if (it != 0) it else null }

        // Calculate velocity, running average / dampener
        velocity = (velocity * 3 + (-dy / 16f)) / 4

        if (isDebugMode) Timber.d("Scrolled $dy ($velocity px/ms) ${overscrollDirection?.let { "(overscroll = $overscrollDirection)" } ?: ""}")
        state.publishAnchor()
        // The sign is flipped back so RecyclerView receives the amount in dy's direction.
        return -consumed
    }

    /**
     * Offsets the anchor by the specified [offset], moving down on the screen.
     *
     * This might traverses the view stack if the offset passes the top of the anchor's threshold.
     * Views are added and removed from both the top of the stack (going previous positions) and
     * the bottom of the stack (going forward positions), and are respectively added as a backing
     * and a footer, as necessary.
     *
     * [clampToAnchor] - if set, stops after offsetting the current anchor
     */
    private fun offsetAnchorDown(offset: Int, recycler: RecyclerView.Recycler, clampToAnchor: Boolean): Int {
        // The offset is always positive here because the caller negates a negative dy.
        if (offset <= 0)
            error("Unable to offset anchor down a negative amount, offset must be positive")

        // loop instead of recursion to reduce the number of methods doing this
        var newPos = anchor.position
        var aPeek: Int? = anchor.peekHeight
        var aView: View
        var remaining = offset
        var clamp = clampToAnchor

        do {
            aView = findAnchor(newPos)
            // The range in which the anchor is "between pages". Below its end, the previous page
            // takes over as anchor.
            val transition = getTransitionRange(newPos, aPeek)
            var toOffset = remaining

            // The first page stops at the top padding. Reaching it sets the clamp, so the loop
            // ends and the rest becomes overscroll.
            if (newPos == 0) {
                // If anchor top view, lock one top scroll
                val stopY = top
                toOffset = (aView.decorTop + toOffset).coerceAtMost(stopY) - aView.decorTop
                aView.offsetTopAndBottom(toOffset)
                if (stopY == aView.decorTop)
                    clamp = true // prevent looping, using all remaining offset
            } else {
                // While the anchor is above the transition, it may only move to just before the
                // transition start. The next pass then works inside the range.
                if (aView.decorTop < transition.first - 1) {
                    val stopY = transition.first - 1
                    toOffset = (aView.decorTop + toOffset).coerceAtMost(stopY) - aView.decorTop
                    aView.offsetTopAndBottom(toOffset)
                } else {
                    // Inside the transition, the anchor moves until one pixel past its end. At
                    // that point the previous page becomes the anchor, placed at the top with no
                    // peek.
                    val stopY = transition.last + 1
                    toOffset = (aView.decorTop + toOffset).coerceAtMost(stopY) - aView.decorTop
                    aView.offsetTopAndBottom(toOffset)
                    if (stopY == aView.decorTop) {
                        // move anchor to the previous view, adding it if needed
                        aPeek = null
                        newPos -= 1
                        val newView = findViewByPosition(newPos)
                        aView = when (newView) {
                            null -> recycler.addRecycledView(PageState.Active, newPos, left = left, top = top)
                            else -> newView
                        }
                    }
                }
            }

            // Reposition the footer
            val fView: View? = findViewByPosition(newPos + 1)
            if (fView != null) {
                positionFooterView(fView, aView)
                // remove over bottom
                if (fView.decorTop > bottom) {
                    removeAndRecycleView(fView, recycler)
                }
            }

            // anchor moved below the top, position (or add) the backing view
            if (aView.decorTop > top) {
                val bView = findViewByPosition(newPos - 1)
                        ?: recycler.addRecycledView(PageState.Backing, newPos - 1, left = left, top = top)
                // Without a peek, the backing page sits flush at the top. With a peek, it sits so
                // the anchor shows its peek height below it.
                positionBackingView(bView, aPeek)
            }

            // Each pass consumes only up to its stop point. The loop continues with the remainder
            // on the new anchor unless clamped.
            remaining -= toOffset
        } while (remaining > 0 && !clamp)

        aView = findAnchor(newPos)
        // The anchor top is re-read from the view, because `offsetTopAndBottom` is the only record
        // of the moves.
        anchor = State(newPos, aView.decorTop, aPeek)
        return (offset - remaining)
    }

    private fun offsetAnchorUp(offset: Int, recycler: RecyclerView.Recycler, itemCount: Int, clampToAnchor: Boolean): Int {
        // Everything in this method is negative: offset, remaining and the returned consumed
        // amount.
        if (offset >= 0)
            error("Unable to offset anchor up with a positive value")

        // loop instead of recursion again
        var newPos = anchor.position
        var aPeek: Int? = anchor.peekHeight
        var aView: View
        var remaining = offset
        var clamp = clampToAnchor

        do {
            // If the next view sits exactly at its peek height, advance the anchor to it
            aView = findAnchor(newPos)
            var fView: View? = findViewByPosition(newPos + 1)
            // This is an exact pixel match. Layout places footers one pixel lower, so the anchor
            // advances only after scrolling has reached the peek line.
            if (fView != null && aView.decorBottom == bottom - fView.getPeekHeight()) {
                newPos += 1
                aPeek = fView.getPeekHeight()
                aView = fView
                fView = null
            }

            val transition = getTransitionRange(newPos, aPeek)
            // on the last item, or when the page controller asks for it, limit how far the anchor moves up
            val limitY: Int? = when {
                // Movement is limited on the last item, or when the controller asks, to the point
                // where the view's bottom meets the layout bottom. It never goes above the top
                // padding.
                newPos != itemCount - 1 -> aView.getPagedControl()
                        ?.takeIf { it.shouldPreventScrollingDown }
                        ?.let { min(top, bottom - aView.decorHeight) }
                else -> min(top, bottom - aView.decorHeight)
            }
            val toOffset: Int

            // if in a transition
            //      offset, clamp to lower bound of the transition
            // if limited
            //      keep pushing against top limit
            // if the anchor bottom stays below the layout bottom
            //      offset freely
            // else
            //      clamp so the footer shows its peek height

            when {
                // The end of the transition plus one also counts, so an anchor settled just below
                // the range can scroll back into it.
                transition.contains(aView.decorTop) || aView.decorTop == transition.last + 1 -> {
                    val stopY = transition.first - 1
                    toOffset = (aView.decorTop + remaining).coerceAtLeast(stopY) - aView.decorTop
                    aView.offsetTopAndBottom(toOffset)
                    // if clamping against transition, drop the peek
                    if (stopY == aView.decorTop) aPeek = null
                }
                limitY != null -> {
                    val stopY = limitY
                    toOffset = (aView.decorTop + remaining).coerceAtLeast(stopY) - aView.decorTop
                    aView.offsetTopAndBottom(toOffset)
                    if (stopY == aView.decorTop)
                        // At the limit, the rest of the offset is left unconsumed and reported as
                        // overscroll.
                        clamp = true
                }
                (aView.decorBottom + remaining) > bottom -> {
                    aView.offsetTopAndBottom(remaining)
                    toOffset = remaining
                }
                else -> {
                    // anchor footer
                    val layoutFooter: View = fView
                            ?: recycler.addRecycledView(PageState.Footer, newPos + 1, childCount, left = left, top = bottom)
                    // The anchor stops where the footer shows exactly its peek height. The next
                    // pass then advances the anchor through the exact-match check above.
                    val minTop = bottom - layoutFooter.getPeekHeight() - aView.decorHeight
                    val stopY = minTop
                    toOffset = (aView.decorTop + remaining).coerceAtLeast(stopY) - aView.decorTop
                    aView.offsetTopAndBottom(toOffset)
                    fView = layoutFooter
                }
            }

            // remove the backing view once the anchor covers the top, otherwise reposition it
            val newPrevView = findViewByPosition(newPos - 1)
            when {
                // Once the anchor covers the top, the backing page is invisible and is recycled.
                newPrevView != null && aView.decorTop <= top -> removeAndRecycleView(newPrevView, recycler)
                newPrevView != null -> positionBackingView(newPrevView, aPeek)
            }
            fView?.let { positionFooterView(it, aView) }

            remaining -= toOffset
        } while (remaining < 0 && !clamp)

        aView = findAnchor(newPos)
        anchor = State(newPos, aView.decorTop, aPeek)
        return (offset - remaining)
    }

    private fun offsetWithTopLimit(view: View, offset: Int, limit: Int, max: Boolean, onLimit: (remaining: Int) -> Unit): Int {
        // Moves the view by `offset`, clamped at `limit` (at most when `max`, otherwise at least).
        // When the limit is hit, `onLimit` receives the unused part.
        val toLimit = view.decorTop + offset
        val derivedLimit = if (max) toLimit.coerceAtMost(limit) else toLimit.coerceAtLeast(limit)
        val appliedOffset = derivedLimit - view.decorTop
        view.offsetTopAndBottom(appliedOffset)
        if (derivedLimit == limit)
            onLimit.invoke(offset - appliedOffset)
        return appliedOffset
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    override fun onScrollStateChanged(state: Int) {
        if (isDebugMode) Timber.i("Scroll state changed to %s", when (state) {
            RecyclerView.SCROLL_STATE_IDLE -> "idle"
            RecyclerView.SCROLL_STATE_DRAGGING -> "dragging"
            RecyclerView.SCROLL_STATE_SETTLING -> "settle"
            else -> "UNKNOWN STATE"
        })
        // Captured before the reset below. It is true only while one of our own smooth scrolls is
        // running.
        val hasFling = !shouldLockFling
        // While settling, the flags must survive, or a fling would lose its direction and
        // overscroll state mid-motion.
        if (state != RecyclerView.SCROLL_STATE_SETTLING) {
            shouldLockFling = true
            overscrollDirection = null
            isSettlingToFooter = null
        }
        // end in transition
        if (!hasFling && (state == RecyclerView.SCROLL_STATE_SETTLING || state == RecyclerView.SCROLL_STATE_IDLE)) {
            val context = getChildAt(0)?.context
            val transition = getTransitionRange(anchor.position, anchor.peekHeight)
            // A page left part-way through its transition is snapped to one side, unless a smooth
            // scroll already owns the motion.
            if (transition.contains(anchor.top) && !isSmoothScrolling && context != null) {
                settleScroll(context, transition)
            }
        }
    }

    override fun startSmoothScroll(smoothScroller: RecyclerView.SmoothScroller) {
        // Unlocks multi-page movement for programmatic scrolls, which may cross several anchors.
        shouldLockFling = false
        super.startSmoothScroll(smoothScroller)
    }

    override fun scrollToPosition(position: Int) {
        // The target is placed at the top with no peek. The next layout rebuilds all views from
        // this.
        anchor = State(position, 0, null)
        requestLayout()
    }

    override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
        // Use anchor scroll state to give a hint on if we go up or down
        return PointF(0f, when {
            // For the anchor itself, the direction is taken from its current top, so a page below
            // the top scrolls down the list.
            targetPosition == anchor.position -> findViewByPosition(anchor.position)?.decorTop?.toFloat() ?: 0f
            else -> targetPosition - anchor.position.toFloat()
        })
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        // Out-of-range targets are logged and dropped instead of starting a scroller that cannot
        // finish.
        if (position < 0 || state.itemCount <= position) return Timber.w("Ignoring attempt to smooth scroll to position $position (!in 0 until ${state.itemCount})")
        startSmoothScroll(SmoothScroller(recyclerView.context, position, top))
    }

    override fun collectAdjacentPrefetchPositions(dx: Int, dy: Int, state: RecyclerView.State, layoutPrefetchRegistry: RecyclerView.LayoutManager.LayoutPrefetchRegistry) {
        // If we scroll up, we need the previous position; if we scroll down, we need the next one
        val currPos = anchor.position
        val aView = findViewByPosition(currPos)
        if (childCount == 0 || dy == 0 || aView == null) return

        // Projects the anchor's bounds after the coming scroll to decide how far the neighbour is
        // from view.
        val visibleTop = aView.decorTop - dy
        val visibleBottom = visibleTop + aView.decorHeight

        val distance: Int
        val targetPos = when {
            dy < 0 -> {
                distance = top - visibleTop
                currPos - 1
            }
            else -> {
                distance = visibleBottom - bottom
                currPos + 1
            }
        }
        if (targetPos < 0 || state.itemCount <= targetPos) return
        // The neighbour is reported as a quarter-height closer than it is, so it is fetched
        // somewhat early. The distance never goes below 0.
        layoutPrefetchRegistry.addPosition(targetPos, (distance - height / 4).coerceAtLeast(0))
    }

    /**
     * Only the anchor is saved. Views are rebuilt from it in `onLayoutChildren`.
     */
    override fun onSaveInstanceState(): Parcelable? = anchor
    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
        // Anything that is not our own state falls back to the first page at the top.
        anchor = state as? State ?: State.DEFAULT
    }

    private fun settleScroll(context: Context, transition: IntRange) {
        // Projects where the anchor top would be after 300 ms at the current velocity.
        val projectedTop = (anchor.top + velocity * 300).toInt()
        val center = valueAt(transition, 0.5f)
        // Window from one layout height above the transition end up to that end. Inside it, the
        // current position decides the snap. Outside it, the projection's side decides.
        val range = IntRange(transition.last - height, transition.last)
        val inRangeScroll = range.contains(projectedTop)
        val scroller = when {
            when {
                inRangeScroll -> anchor.top < center
                else -> projectedTop < range.first
            } -> SmoothScroller(context, anchor.position, transition.first - 1)
            else -> {
                // Otherwise the previous page becomes the target at its current top. That page
                // must be attached as the backing view, or this throws.
                val aTop = findViewByPosition(anchor.position - 1)?.decorTop
                        ?: error("Settling to backing view that can't be found")
                SmoothScroller(context, anchor.position - 1, aTop)
            }
        }
        // A scroller is started only when it would move something, so an already-settled page does
        // not restart a scroll.
        if (anchor.top != scroller.targetTop || anchor.position != scroller.targetPosition) {
            if (isDebugMode) Timber.i("Starting $scroller(${anchor.top} @ $velocity px/ms in [ ${valueAt(transition, .3f)} | ${valueAt(transition, .5f)} | ${valueAt(transition, .7f)} ])")
            // Flags a settle toward the previous page, which `getAnchorPageState` reports as
            // moving toward the footer.
            isSettlingToFooter = scroller.targetPosition < anchor.position
            startSmoothScroll(scroller)
        }
    }

    /**
     * Gets the page state based on the mutated properties of the anchor
     * This can / will change as you scroll
     */
    private fun getAnchorPageState(anchor: State): PageState {
        val transition = getTransitionRange(anchor.position, anchor.peekHeight)
        val limit = getFooterLimit(anchor)
        // Counts as heading toward the footer when the anchor is below the peek line, or when a
        // settle is already moving that way.
        val toFooter = limit != null && (anchor.top > limit || isSettlingToFooter == true)
        return when {
            transition.contains(anchor.top) -> PageState.Transitioning(anchor.top, transition.last, toFooter)
            else -> PageState.Active
        }
    }

    // Top position below which the anchor is considered to be moving towards the footer,
    // only available when the anchor has a peek height
    private fun getFooterLimit(anchor: State): Int? {
        // With peek 100 and a layout bottom of 1000, the limit is 900. Without a peek there is no
        // limit.
        return anchor.peekHeight?.let { bottom - it - footerHeight }
    }
    private val footerHeight get() = 0

    private fun getTransitionRange(anchorPosition: Int, peekHeight: Int?): IntRange {
        val bottom = when {
            // The transition ends where the peek line is, or at the previous page's bottom. For
            // example, top 0 and bottom 1000 with peek 100 give 1 until 900.
            peekHeight != null -> bottom - peekHeight
            anchorPosition == 0 -> bottom
            else -> findViewByPosition(anchorPosition - 1)?.decorBottom?.coerceAtMost(bottom) ?: bottom
        }
        return (top + 1) until bottom
    }

    private fun isInTransition(anchor: State): Boolean {
        return anchor.top in getTransitionRange(anchor.position, anchor.peekHeight)
    }

    private val left get() = paddingLeft
    private val top get() = paddingTop
    private val bottom get() = height - paddingBottom

    // decorated bounds of the child views
    private val View.decorTop get() = getDecoratedTop(this)
    private val View.decorBottom get() = getDecoratedBottom(this)
    private val View.decorHeight get() = getDecoratedMeasuredHeight(this)

    private fun getAllViews(): List<View> = (0 until childCount).mapNotNull { getChildAt(it) }

    /**
     * A controller may return null to use the default. A result of zero or less fails the check.
     */
    private fun View.getPeekHeight(): Int {
        val peek = getPagedControl()?.peekHeight ?: defaultPeekHeight
        check(peek > 0) { "Peek height from ${logBounds()} is invalid ($peek) - must be > 0 or null" }
        return peek
    }

    private fun RecyclerView.State.publishAnchor() {
        // While in transition, the previous active position is kept, so the listener hears of a
        // change only once a page has fully landed.
        val inTransition = isInTransition(anchor)
        val newPosition = when {
            itemCount == 0 -> RecyclerView.NO_POSITION
            !inTransition -> anchor.position
            else -> activePosition
        }
        val isPositionChanged = newPosition != activePosition
        activePosition = newPosition
        when {
            // The scrim is drawn over the page being covered while the anchor moves between pages.
            inTransition -> ScrimItemDecoration.setScrim(this, anchor.position - 1, anchor.peekHeight != null)
            else -> ScrimItemDecoration.clearScrim(this)
        }
        if (isDebugMode) {
            if (isPositionChanged) Timber.i("Updating active position to $newPosition")
            val bView = findViewByPosition(anchor.position - 1)
            val fView = findViewByPosition(anchor.position + 1)
            Timber.v("""
      Publish: $anchor | velocity $velocity | layout $top - $bottom (height $height) | Views $childCount
      [active $activePosition | lock $shouldLockFling | over $overscrollDirection | state ${getAnchorPageState(anchor)}]
      - backing: ${bView?.logBounds()}
      - anchor : ${findAnchor(anchor.position).logBounds()}
      - footer : ${fView?.logBounds()}${fView?.getPeekHeight()?.let { " (peek = $it)" } ?: " "}
      """.trimIndent())
        }
        // Backing, anchor and footer make three views. More than that means views were added
        // without being recycled.
        check(childCount <= 3) { """
        View leak... too many attached views ($childCount) attached views are:
        - ${getAllViews().joinToString("\n -") { getViewLogString(it) }}
        """.trimIndent()}
    }

    /**
     * The view itself may be the controller, or one can be attached through its tag with
     * `setPageController`.
     */
    private fun View.getPagedControl(): PageController? {
        return when (this) {
            is PageController -> this
            else -> getTag(R.id.paging_layout_header) as? PageController
        }
    }

    private fun getViewLogString(view: View?): String {
        return if (view != null) {
            "<[${getPosition(view)}] ${view.javaClass.simpleName}@${"%08x".format(view.hashCode())} ${view.decorTop} - ${view.decorBottom} (${view.resName()})>"
        } else "[no view]"
    }

    private fun findAnchor(anchorPosition: Int): View {
        return findViewByPosition(anchorPosition) ?: run {
            Timber.w("Failed to find anchor for position $anchorPosition .. current state is $anchor")
            Timber.w("attached views are: \n- ${getAllViews().joinToString("\n- ") { getViewLogString(it) }}")
            error("crashing because anchor position isn't tracking an attached view")
        }
    }

    /**
     * Space left below a view so only the next page's peek shows. For example, a height of 1000, a
     * view of 800 and a peek of 100 give 100. It is never negative.
     */
    private fun getPagedPadding(view: View, nextPeekHeight: Int): Int = (bottom - top - (view.decorHeight + nextPeekHeight)).coerceAtLeast(0)

    /**
     * Positions the backing view above the anchor, or at the top when the anchor has no peek height
     */
    private fun positionBackingView(backingView: View, anchorPeek: Int?) {
        val targetTop = when (anchorPeek) {
            null -> top
            else -> bottom - anchorPeek - getPagedPadding(backingView, anchorPeek) - backingView.decorHeight
        }
        // Offsets are relative, so the move is computed from the current top.
        backingView.offsetTopAndBottom(targetTop - backingView.decorTop)
    }

    /**
     * Positions the footer view below the anchor
     */
    private fun positionFooterView(footerView: View, anchorView: View) {
        val targetTop = anchorView.decorBottom + getPagedPadding(anchorView, footerView.getPeekHeight())
        footerView.offsetTopAndBottom(targetTop - footerView.decorTop)
    }

    private fun RecyclerView.Recycler.addRecycledView(pageState: PageState, position: Int, index: Int = 0, left: Int, top: Int? = null, bottom: Int? = null): View {
        val view = getViewForPosition(position)
        // The view is told its state before it is attached and measured, so a state-driven size
        // change is included in the measurement.
        view.getPagedControl()?.onPageState(pageState, false)
        addView(view, index)
        measureChildWithMargins(view, 0, 0)
        val decorTop: Int
        val decorBottom: Int
        when {
            top != null -> {
                decorTop = top
                decorBottom = decorTop + getDecoratedMeasuredHeight(view)
            }
            bottom != null -> {
                decorBottom = bottom
                decorTop = decorBottom - getDecoratedMeasuredHeight(view)
            }
            else -> error("addRecycledView requires either a top or bottom to layout view")
        }
        layoutDecoratedWithMargins(view, left, decorTop, left + getDecoratedMeasuredWidth(view), decorBottom)
        return view
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams
            = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun canScrollVertically(): Boolean = true
    override fun canScrollHorizontally(): Boolean = false
    override fun supportsPredictiveItemAnimations(): Boolean = false

    private data class State(val position: Int, val top: Int, val peekHeight: Int?) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(position)
            dest.writeInt(top)
            // -1 stands for a null peek. Real peek heights are checked to be above 0, so any
            // negative value reads back as null.
            dest.writeInt(peekHeight ?: -1)
        }
        override fun describeContents(): Int = 0
        companion object {
            @JvmField val DEFAULT = State(0, 0, null)
            @JvmField val CREATOR = object : Parcelable.Creator<State> {
                override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
                override fun createFromParcel(source: Parcel?): State = when (source) {
                    null -> error("Unable to restore object from null parcel")
                    else -> State(source.readInt(), source.readInt(), source.readInt().let { if (it >= 0) it else null })
                }
            }
        }
    }

    /**
     * Smooth scroller that moves [targetPosition] to [targetTop].
     */
    class SmoothScroller(context: Context, position: Int, val targetTop: Int) : LinearSmoothScroller(context) {
        init {
            targetPosition = position
        }
        /**
         * The speed per pixel is five times larger, so these scrolls run five times slower than
         * the default.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float = super.calculateSpeedPerPixel(displayMetrics) * 5
        override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
            val layout = layout ?: return 0
            return if (layout.canScrollVertically()) {
                val toBottom = targetTop - layout.getDecoratedTop(view)
                when {
                    // don't compensate, literal page on target top view
                    targetPosition == layout.anchor.position -> toBottom
                    // When targeting an earlier page, the distance the current anchor still needs
                    // to leave its transition is added.
                    targetPosition < layout.anchor.position ->
                        toBottom + (layout.getTransitionRange(layout.anchor.position, layout.anchor.peekHeight).last + 1 - layout.anchor.top)
                    else -> toBottom // we are scrolling down
                }
            } else 0
        }
        private val layout: PagingLayoutManager? get() = layoutManager as? PagingLayoutManager
        override fun toString(): String {
            return "<SmoothScroller[${hashCode().toString(16)}] target=$targetPosition@$targetTop>"
        }
    }

    /**
     * Callback interface to tell consumers about when the client has landed on an item
     */
    interface OnActivePositionChangeListener {
        fun onActivePositionChanged(position: Int)
    }

    /**
     * State of a page in the layout, passed to [PageController.onPageState]
     */
    sealed class PageState {
        object Backing : PageState()
        object Footer : PageState()
        object Active : PageState()
        data class Transitioning(val current: Int, val total: Int, val toFooter: Boolean) : PageState()
        override fun toString(): String = if (this is PageState.Transitioning)
            super.toString() else javaClass.simpleName
    }

    /**
     * Lets a view supply its peek height and be told about its [PageState]
     *
     * Called from [PagingLayoutManager] through [onPageState]
     */
    interface PageController {
        /**
         * Give us a strict [peekHeight] to lay out footer's size,
         * or null to use the layout manager's default peek height
         */
        val peekHeight: Int?

        /**
         * If true, scrolling further down the list stops once this view's
         * bottom reaches the bottom of the layout.
         */
        val shouldPreventScrollingDown: Boolean

        /**
         * Called with the [PageState] of this view; [animate] is true while scrolling.
         */
        fun onPageState(state: PageState, animate: Boolean)

        class Default : PageController {
            override val peekHeight: Int? = null
            override val shouldPreventScrollingDown = false
            override fun onPageState(state: PageState, animate: Boolean) {}
        }
    }

    companion object {
        @JvmStatic
        fun setPageController(view: View, control: PageController) {
            view.setTag(R.id.paging_layout_header, control)
        }
    }
}
