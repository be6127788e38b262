/*
 * A custom ViewGroup that stacks an article as one vertical column: an optional topper, a native
 * layout, a fold ad, a web view sized through a scroll proxy, a footer ad, a related section and a
 * bottom ad, plus a content cover, spinner and next label. Setters record what may be shown, and
 * the five observable loaded flags call doneLoading until all are true, which moves the load state
 * from Loading to Loaded and reveals the content. Card mode is driven by a 0–100 progress value
 * that scales margins and corner radius during measure and layout. Web page signals arrive through
 * SignalReceiver and are forwarded to the holder.
 */
package com.obdaro.android.mln.views

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.animation.ValueAnimator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.PathInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.ui.article.ArticleAdapter
import com.obdaro.android.mln.app.ui.article.ArticleStreamFragment
import com.obdaro.android.mln.app.ui.article.HybridArticleViewHolder
import com.obdaro.android.mln.articles.web.ArticleTemplate
import com.obdaro.android.mln.articles.web.extensions.ExtensibleWebClient
import com.obdaro.android.mln.articles.web.extensions.MLNSignalExtension
import com.obdaro.android.mln.web.WebUtils
import com.obdaro.android.mln.web.signals.AppEventSignal
import com.obdaro.android.mln.web.signals.NavigationSignal
import com.obdaro.android.mln.web.signals.OpenSignal
import com.obdaro.android.mln.web.signals.SignalReceiver
import com.obdaro.android.tools.data.CacheUtils
import com.obdaro.mlndata.content.Subcategory
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.allViews
import com.ixrotor.android.mln.kotlin.extensions.articleConfig
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.dp
import com.ixrotor.android.mln.kotlin.extensions.dpFloat
import com.ixrotor.android.mln.kotlin.extensions.getDensity
import com.ixrotor.android.mln.kotlin.extensions.getHeight
import com.ixrotor.android.mln.kotlin.extensions.getMargins
import com.ixrotor.android.mln.kotlin.extensions.getTop
import com.ixrotor.android.mln.kotlin.extensions.getWidth
import com.ixrotor.android.mln.kotlin.extensions.isNotGone
import com.ixrotor.android.mln.kotlin.extensions.isVisible
import com.ixrotor.android.mln.kotlin.extensions.placeView

import com.squareup.picasso.Picasso

import timber.log.Timber

import kotlin.math.max
import kotlin.properties.Delegates

/**
 * Measures and places its children by hand in onMeasure and onLayout, so children added through
 * XML or addView only appear if they are one of the tracked fields.
 */
class ArticleViewGroup @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ViewGroup(context, attributeSet, defStyle), SignalReceiver {
    /**
     * Set by setupWebView; until then, loading completion and web signals have nowhere to be
     * forwarded.
     */
    private var holder: HybridArticleViewHolder? = null

    /**
     * The scroll proxy is registered here in init, so the list is not empty even before callers
     * add listeners; duplicates are allowed.
     */
    var offsetListeners = mutableListOf<OffsetListener>()

    /**
     * special listener for card transition... these are animation-type events
     */
    var cardProgressListener: HybridArticleViewHolder.CardProgressListener? by WeakRef<HybridArticleViewHolder.CardProgressListener>()

    /**
     * Inserted by setNativeLayout; measured and placed directly under the topper, and its top
     * drives the topper transition offset.
     */
    private var nativeLayout: View? = null

    // Keeps track of what can be displayed
    private var extraPadding = 0
    /**
     * The can/show flags record what the last setters allowed; showContent turns each into
     * VISIBLE, INVISIBLE or GONE, and unload resets them all to false.
     */
    private var canShowTopper = false
    private var showFoldDisclaimer = false
    private var showFooterDisclaimer = false
    private var canShowTaboolaAd = false
    private var canShowScrollProxy = false
    private var canShowRelated = false
    /**
     * One entry per related slot, matching the three relatedViews by index.
     */
    private val canShowRelatedlist = mutableListOf(false, false, false)
    private var canShowNext = false
    private var showBottomDisclaimer = false

    /**
     * One Point shared by every placeView call in onLayout, which avoids allocating a new one per
     * child.
     */
    private val cursor = Point(0, 0)

    /**
     * Moves Unloaded to Loading in startLoading, to Loaded in stopLoading, and back to Unloaded in
     * unload.
     */
    private var loadingState = LoadState.Unloaded

    // animated values
    private val cardProgressAnimator: ValueAnimator
    /**
     * Card progress from 0 (flat) to 100 (card); the listener receives it scaled to 0..1, for
     * example 50 becomes 0.5. It is notified only when the value actually changes.
     */
    private var animatedProgress: Float by Delegates.observable(0f) { _, old, new ->
        if (old != new) {
            cardProgressListener?.onCardProgress(new / 100f)
        }
    }
    /**
     * Snapshot of animatedProgress taken at the start of onMeasure, so measure and the following
     * layout use the same margins even while the animator keeps running.
     */
    private var currentProgress = 0f
    /**
     * Each of the five loaded flags calls doneLoading on any change, including a reset to false.
     */
    private var foldAdLoaded by Delegates.observable(false) { _, old, new ->
        if (old != new) {
            doneLoading()
        }
    }

    private var webViewLoaded by Delegates.observable(false) { _, old, new ->
        if (old != new) {
            doneLoading()
        }
    }

    private var footerAdLoaded by Delegates.observable(false) { _, old, new ->
        if (old != new) {
            doneLoading()
        }
    }

    private var relatedLoaded by Delegates.observable(false) { _, old, new ->
        if (old != new) {
            doneLoading()
        }
    }

    private var bottomAdLoaded by Delegates.observable(false) { _, old, new ->
        if (old != new) {
            doneLoading()
        }
    }

    /**
     * Called after every flag change. Content is revealed each time, but the cover is only removed
     * and the holder told once all five parts report loaded. For example, with the ads and related
     * loaded but no ready signal yet from the web view, content shows and the spinner stays.
     */
    internal fun doneLoading() {
        val doneLoading =
            foldAdLoaded && webViewLoaded && footerAdLoaded && relatedLoaded && bottomAdLoaded
        showContent(true)
        if (doneLoading) {
            stopLoading()
            holder?.doneLoading()
        }
    }

    /**
     * With isFooter true the full radius dp(3) is used regardless of progress; otherwise it
     * scales, so progress 50 gives half of dp(3).
     */
    private fun currentCornerRadius(isFooter: Boolean): Float {
        return (if (isFooter) 100f else currentProgress).times(0.01 * dp(3)).toFloat()
    }

    /**
     * Per side margin growing with card progress: 0 when flat, dp(16) at 100, dp(8) at 50.
     */
    private fun currentLeftRightMargins(): Int {
        return (currentProgress * .01 * dp(16)).toInt()
    }

    /**
     * Top margin growing with card progress: 0 when flat, dp(12) at 100.
     */
    private fun currentTopMargin(): Int {
        return (currentProgress * .01 * dp(12)).toInt()
    }

    // Views
    private val cardBackground: View
    /**
     * Public so callers can bind the topic name and subscription switch directly.
     */
    val subscriptionTopper: ConstraintLayout
    val topicNameView: TextView
    val subscriptionSwitch: SwitchCompat
    private val contentCoverView: View
    private val loadingSpinner: ProgressBar
    private val foldAdDisclaimer: TextView
    private val scrollProxy: ScrollProxyFrame
    val webView: WebView
    private val footerAdDisclaimer: TextView
    private val taboolaView: FrameLayout
    private val relatedTextView: TextView
    private val relatedViews: List<View>
    private val bottomAdDisclaimer: TextView
    private val nextLabel: TextView

    /**
     * Ad views are children only while assigned: swapping in a different view removes the old one
     * and adds the new one, and null simply removes it.
     */
    private var foldAdView by Delegates.observable(null as View?) { _, old, new ->
        if(old != new){
            old?.also { removeView(it) }
            new?.also { addView(it) }
        }
    }
    private var footerAdView by Delegates.observable(null as View?) { _, old, new ->
        if(old != new) {
            old?.also { removeView(it) }
            new?.also { addView(it) }
        }
    }
    private var bottomAdView by Delegates.observable(null as View?) { _, old, new ->
        if(old != new){
            old?.also { removeView(it) }
            new?.also { addView(it) }
        }
    }

    /**
     * Fixed views summed in onMeasure; the ad views and native layout are added to the total
     * separately because they can be absent.
     */
    private val heightableViews: List<View>

    /**
     * The layout must be inflated into this group before the lookups below, because
     * requireTypedView fails on any missing id.
     */
    init {
        with(LayoutInflater.from(context)) {
            inflate(R.layout.article_view_group_layout, this@ArticleViewGroup, true)
        }

        // Runs from 100 down to 0, so start() flattens the card and reverse() goes 0 to 100 into
        // card mode; every frame updates progress and requests a new layout.
        val progressValues = ValueAnimator.ofFloat(100f, 0f)
        progressValues.addUpdateListener {
            animatedProgress = it.animatedValue as Float
            refresh()
        }
        progressValues.interpolator = AccelerateInterpolator(2F)
        progressValues.duration = 150
        cardProgressAnimator = progressValues

        // initialize views
        cardBackground = requireTypedView<View>(R.id.card_background)
        subscriptionTopper = requireTypedView<ConstraintLayout>(R.id.subscription_topper)
        topicNameView = subscriptionTopper.requireTypedView<TextView>(R.id.topic_name)
        subscriptionSwitch = subscriptionTopper.requireTypedView<SwitchCompat>(R.id.deally_bop)
        contentCoverView = requireTypedView<View>(R.id.content_cover)
        loadingSpinner = requireTypedView<ProgressBar>(R.id.loading_spinner)
        foldAdDisclaimer = requireTypedView<TextView>(R.id.fold_ad_disclaimer)
        // Registered as an offset listener so it hears about every offsetTopAndBottom of this
        // group.
        scrollProxy = requireTypedView<ScrollProxyFrame>(R.id.scroll_proxy).also { addOffsetListener(it) }
        webView = requireTypedView<WebView>(R.id.web_view)
        footerAdDisclaimer = requireTypedView<TextView>(R.id.footer_ad_disclaimer)
        taboolaView = requireTypedView<FrameLayout>(R.id.taboola_frame)
        relatedTextView = requireTypedView<TextView>(R.id.related_article)
        relatedViews = intArrayOf(R.id.related_1, R.id.related_2, R.id.related_3).map { requireTypedView<View>(it) }
        bottomAdDisclaimer = requireTypedView<TextView>(R.id.bottom_ad_disclaimer)
        nextLabel = requireTypedView<TextView>(R.id.next_label)
        // Order matters only for measuring; placement order is set separately in onLayout.
        heightableViews = listOf(
            subscriptionTopper, foldAdDisclaimer, scrollProxy, footerAdDisclaimer,
            taboolaView, relatedTextView, relatedViews[0], relatedViews[1], relatedViews[2], bottomAdDisclaimer,
            nextLabel
        )
    }

    private var isCardMode = false

    /**
     * Sums the heights plus top margins of visible children, then stretches to at least the parent
     * height. Every child is measured with both side margins as used width, so children narrow as
     * the card margins grow.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        currentProgress = animatedProgress
        val hMargins = currentLeftRightMargins() * 2
        val vMargins = currentTopMargin()
        var totalHeight = 0

        for (view in heightableViews) {
            measureChildWithMargins(view, widthMeasureSpec, hMargins, heightMeasureSpec, 0)
            // GONE and INVISIBLE children are still measured but add nothing to the total.
            if (view.visibility == View.VISIBLE) {
                val margins = view.getMargins()
                totalHeight += view.measuredHeight + margins.getTop()
            }
        }
        foldAdView?.also { view ->
            measureChildWithMargins(view, widthMeasureSpec, hMargins, heightMeasureSpec, 0)
            if (view.visibility == View.VISIBLE) {
                val margins = view.getMargins()
                totalHeight += view.measuredHeight + margins.getTop()
            }
        }
        footerAdView?.also { view ->
            measureChildWithMargins(view, widthMeasureSpec, hMargins, heightMeasureSpec, 0)
            if (view.visibility == View.VISIBLE) {
                val margins = view.getMargins()
                totalHeight += view.measuredHeight + margins.getTop()
            }
        }
        bottomAdView?.also { view ->
            measureChildWithMargins(view, widthMeasureSpec, hMargins, heightMeasureSpec, 0)
            if (view.visibility == View.VISIBLE) {
                val margins = view.getMargins()
                totalHeight += view.measuredHeight + margins.getTop()
            }
        }
        if (nativeLayout != null) {
            val view = nativeLayout
            measureChildWithMargins(view, widthMeasureSpec, hMargins, heightMeasureSpec, 0)
            // Unlike the other children, the native layout also counts when INVISIBLE.
            if (view?.visibility != GONE) {
                val margins = view!!.getMargins()
                totalHeight += view.measuredHeight + margins.getTop()
            }
        }
        totalHeight += vMargins
        // Without a ViewGroup parent this is -1, which makes extraPadding 0 and leaves
        // mustBeHeight equal to desiredHeight.
        val parentHeight = (parent as? ViewGroup)?.measuredHeight ?: -1

        // compute extra padding if necessary. this accounts for ads that aren't quite tall enough to fill the view
        extraPadding = max(0, parentHeight - totalHeight)

        // Example: a parent 2000 px tall with content summing to 1500 px gives extraPadding 500,
        // and the cover then needs 500 + dp(100) beyond the content.
        val paddingAmount = extraPadding + dp(100)
        // While the cover is showing, the group is made taller than its content so the cover can
        // hide everything beneath it.
        val desiredHeight = if (contentCoverView.visibility == VISIBLE) {
            totalHeight + paddingAmount
        } else {
            totalHeight
        }

        // since we can display this as a card, we may need to stretch it out to the screen size (minus whatever already exists)
        val mustBeHeight = max(desiredHeight, parentHeight)

        // ensure that the content cover is as large as necessary to cover up the rendered content
        val parentHeightLeftWithoutTopper = parentHeight - (subscriptionTopper.measuredHeight + (nativeLayout?.measuredHeight
            ?: 0) + (nativeLayout?.getMargins()?.getTop() ?: 0)
            )
        // The cover fills the parent below the topper and native layout plus the padding, clamped
        // to zero when those already exceed the parent.
        val coverHeightSpec =
            MeasureSpec.makeMeasureSpec(
                (parentHeightLeftWithoutTopper + paddingAmount).coerceAtLeast(0),
                MeasureSpec.EXACTLY
            )
        measureChildWithMargins(contentCoverView, widthMeasureSpec, hMargins, coverHeightSpec, 0)

        // measure loading spinner
        measureChildWithMargins(
            loadingSpinner,
            widthMeasureSpec,
            hMargins,
            heightMeasureSpec,
            0
        )

        // ensure that the background is the right height
        measureChildWithMargins(
            cardBackground,
            widthMeasureSpec,
            hMargins,
            MeasureSpec.makeMeasureSpec(mustBeHeight, MeasureSpec.EXACTLY),
            0
        )
        // Width is taken from the spec as is, ignoring the spec mode.
        setMeasuredDimension(size, mustBeHeight)
    }

    /**
     * Places children top to bottom through the shared cursor at the card margins. The local top
     * counts only VISIBLE children and positions the spinner; ads and the related frame are
     * centered horizontally.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val left = paddingStart + currentLeftRightMargins()
        // Both offsets are 0 when flat and grow with card progress.
        var top = paddingTop + currentTopMargin()
        // layout background, which matches the size of this view.
        cursor.apply { set(left, top) }.also { cardBackground.placeView(it) }
        cursor.apply { set(left, top) }
        if (subscriptionTopper.isNotGone()) {
            cursor.apply { x = left }.also { subscriptionTopper.placeView(it) }
            if (subscriptionTopper.isVisible()) {
                top += subscriptionTopper.measuredHeight + subscriptionTopper.getMargins().getHeight()
            }
        }
        nativeLayout
            ?.takeIf(View::isNotGone)
            ?.also {
                cursor.apply { x = left }.also { point -> it.placeView(point) }
                if (it.isVisible()) {
                    top += it.measuredHeight + it.getMargins().getHeight()
                }
            }
        foldAdView
            ?.takeIf(View::isNotGone)
            ?.also {
                val adWidth = it.measuredWidth + it.getMargins().getWidth()
                // Centers the ad in this group's width: a width of 1080 and an ad of 960 plus
                // margins give diff 60, so x is left + 60.
                val diff = (this.width - adWidth) / 2
                cursor.apply { x = left + diff }.also { point -> it.placeView(point) }
                if (it.isVisible()) {
                    top += it.measuredHeight + it.getMargins().getHeight()
                }
                if (foldAdDisclaimer.isNotGone()) {
                    cursor.apply { x = left }.also { point -> foldAdDisclaimer.placeView(point) }
                    if (foldAdDisclaimer.isVisible()) {
                        top += foldAdDisclaimer.measuredHeight + foldAdDisclaimer.getMargins().getHeight()
                    }
                }
            }
        if (scrollProxy.isNotGone()) {
            cursor.apply { x = left }.also { scrollProxy.placeView(it) }
            if (scrollProxy.isVisible()) {
                top += scrollProxy.measuredHeight + scrollProxy.getMargins().getHeight()
            }
        }
        // Moves the cursor down by the measured slack so the footer content starts after the gap
        // that keeps short content filling the parent.
        cursor.y += extraPadding

        footerAdView
            ?.takeIf(View::isNotGone)
            ?.also {
                val adWidth = it.measuredWidth + it.getMargins().getWidth()
                val diff = (this.width - adWidth) / 2
                cursor.apply { x = left + diff }.also { point -> it.placeView(point) }
                if (it.isVisible()) {
                    top += it.measuredHeight + it.getMargins().getHeight()
                }
                if (footerAdDisclaimer.isNotGone()) {
                    cursor.apply { x = left }.also { point -> footerAdDisclaimer.placeView(point) }
                    if (footerAdDisclaimer.isVisible()) {
                        top += footerAdDisclaimer.measuredHeight + footerAdDisclaimer.getMargins().getHeight()
                    }
                }
            }
        if (taboolaView.isNotGone()) {
            // Uses the frame's current width from its previous layout, not its measured width, so
            // the first pass may not be centered.
            val tabWidth = taboolaView.width
            val diff= (this.width - tabWidth) / 2
            cursor.apply { x = left + diff }.also { taboolaView.placeView(it) }
            if (taboolaView.isVisible()) {
                top += taboolaView.measuredHeight + taboolaView.getMargins().getHeight()
            }
        }
        if (relatedTextView.isNotGone()) {
            cursor.apply { x = left }.also { relatedTextView.placeView(it) }
            if (relatedTextView.isVisible()) {
                top += relatedTextView.measuredHeight + relatedTextView.getMargins().getHeight()
            }
        }
        relatedViews.filter(View::isNotGone)
            .forEach {
                cursor.apply { x = left }.also { point -> it.placeView(point) }
                if (it.isVisible()) {
                    top += it.measuredHeight + it.getMargins().getHeight()
                }
            }
        bottomAdView
            ?.takeIf(View::isNotGone)
            ?.also {
                val adWidth = it.measuredWidth + it.getMargins().getWidth()
                val diff = (this.width - adWidth) / 2
                cursor.apply { x = left + diff }.also { point -> it.placeView(point) }
                if (it.isVisible()) {
                    top += it.measuredHeight + it.getMargins().getHeight()
                }
                if (bottomAdDisclaimer.isNotGone()) {
                    cursor.apply { x = left }.also { point -> bottomAdDisclaimer.placeView(point) }
                    if (bottomAdDisclaimer.isVisible()) {
                        top += bottomAdDisclaimer.measuredHeight + bottomAdDisclaimer.getMargins().getHeight()
                    }
                }
            }
        // layout cover to the right size
        val contentY = cursor.y
        // The cover and the next label both start at the y reached after the bottom ad; the
        // spinner is centered on the cover's width and placed at the summed top of the visible
        // children.
        if (contentCoverView.isNotGone()) {
            cursor.apply { x = left }.also { contentCoverView.placeView(it) }
            // layout spinner, whether we're visible or not
            val spinnerCenterX = contentCoverView.measuredWidth/2
            val spinnerOffset = loadingSpinner.measuredWidth / 2
            cursor.apply { x = spinnerCenterX - spinnerOffset; y = top }.also { loadingSpinner.placeView(it) }
        }
        // Sets y back so the next label starts where the cover starts.
        cursor.apply { y = contentY }
        if (nextLabel.isNotGone()) {
            cursor.apply { x = left }.also { nextLabel.placeView(it) }
        }
        // Reapplied after each layout because the native layout's top may have just changed.
        updateTopperTransition(transitionPercent)
    }

    /**
     * Null means no topper transition is in progress; it is then treated as 0, which removes any
     * offset.
     */
    private var transitionPercent: Float? = null
    private val topperInterpolator = PathInterpolator(.34f, 1.16f, .74f, 1.0f)

    /**
     * Moves every visible child except the topper up by the native layout's top times the
     * interpolated percent. With nativeTop 120 and percent 1, the interpolation gives 1 and the
     * children shift by -120.
     */
    private fun updateTopperTransition(percent: Float?): Unit {
        val inverseTopOffset = topperInterpolator.getInterpolation(percent ?: 0f)
        this.transitionPercent = percent
        val nativeTop = nativeLayout?.top ?: 0
        val offsetAmount = -(nativeTop * inverseTopOffset)
        for (child in allViews().filter { it != subscriptionTopper && it.visibility == VISIBLE }) {
            child.translationY = offsetAmount
        }
    }

    /**
     * Listeners receive this group's top after the shift, not the offset that was applied.
     */
    override fun offsetTopAndBottom(offset: Int) {
        super.offsetTopAndBottom(offset)
        for (listener in offsetListeners) {
            listener.onOffsetTopAndBottom(top)
        }
    }

    /**
     * All three overrides return MarginLayoutParams, because measureChildWithMargins and
     * getMargins rely on children having margins.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(super.generateDefaultLayoutParams())
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return MarginLayoutParams(p)
    }

    /**
     * A real mode change, or forceUpdate, sets elevation and drives progress: a running animator
     * is reversed in place, without animation the value snaps to 100 or 0, otherwise reverse()
     * goes toward card and start() toward flat. Leaving card mode also hides content. The topper
     * and native corner radius are updated on every call.
     */
    fun setCardMode(
        shouldBeCard: Boolean,
        shouldAnimate: Boolean,
        transitionPercent: Float?,
        forceUpdate: Boolean
    ) {
        // animate if this is a change
        if (forceUpdate || shouldBeCard != isCardMode) {
            isCardMode = shouldBeCard
            // update elevation
            nativeLayout?.elevation = if (isCardMode) dpFloat(2) else 0f
            // we're animating
            if (cardProgressAnimator.isRunning) {
                // reverse the animation
                cardProgressAnimator.reverse()
            } else if (!shouldAnimate) {
                animatedProgress = if (isCardMode) 100f else 0f
                refresh()
            } else if (isCardMode) {
                cardProgressAnimator.reverse()
            } else {
                cardProgressAnimator.start()
            }
            if (!isCardMode) {
                showContent(false)
            }
        }

        displayTopper(transitionPercent != null)
        (nativeLayout as? CardView)?.run { radius = currentCornerRadius(isCardMode) }
        updateTopperTransition(transitionPercent)
    }

    /**
     * Maps each part to VISIBLE when both shouldShow and its can-show flag hold, INVISIBLE when
     * only the flag holds, so it keeps its space, and GONE when the flag is false. Related slots
     * also need canShowRelated, so stale slot flags stay hidden.
     */
    private fun showContent(shouldShow: Boolean) {
        fun shouldBeVisible(canShow: Boolean): Int {
            return if (!shouldShow || !canShow) when {
                canShow -> INVISIBLE
                else -> GONE
            } else VISIBLE
        }
        val hasFoldAd = foldAdView != null
        foldAdView?.also { it.visibility = shouldBeVisible(hasFoldAd) }
        foldAdDisclaimer.also {
            it.visibility = shouldBeVisible(hasFoldAd && showFoldDisclaimer)
        }
        // The scroll proxy has no INVISIBLE state: it is either shown or GONE.
        showWebView(canShowScrollProxy && shouldShow)

        val hasFooterAd = footerAdView != null
        footerAdView?.also { it.visibility = shouldBeVisible(hasFooterAd) }
        footerAdDisclaimer.also {
            it.visibility = shouldBeVisible(hasFooterAd && showFooterDisclaimer)
        }
        taboolaView.visibility = shouldBeVisible(canShowTaboolaAd)
        relatedTextView.visibility = shouldBeVisible(canShowRelated)
        relatedViews.indices.forEach { index ->
            relatedViews[index].visibility =
                shouldBeVisible(canShowRelatedlist[index] && canShowRelated)
        }
        val hasBottomAd = bottomAdView != null
        bottomAdView?.also { it.visibility = shouldBeVisible(hasBottomAd) }
        bottomAdDisclaimer.also {
            val canShow = hasBottomAd && showBottomDisclaimer
            it.visibility = shouldBeVisible(canShow)
        }
        nextLabel.visibility = shouldBeVisible(canShowNext)
    }

    /**
     * Shown only when allowed and either mid-transition or not in card mode; layout is requested
     * only when the visibility actually changes.
     */
    private fun displayTopper(inTransition: Boolean) {
        val targetVis = if (canShowTopper && (inTransition || !isCardMode)) VISIBLE else GONE
        if (subscriptionTopper.visibility != targetVis) {
            subscriptionTopper.visibility = targetVis
            requestLayout()
        }
    }

    /**
     * Called from the height signal, which may come off the main thread. The page reports height
     * in density-independent units, so 800 at density 2.75 becomes a proxy height of 2200 px.
     */
    fun resizeWebView(height: Float) {
        (context as Activity).runOnUiThread {
            val density = context.getDensity()
            val correctedHeight = height * density
            scrollProxy.resizeTo(correctedHeight.toInt())
            refresh()
        }
    }

    /**
     * Stores the holder that receives forwarded signals and loading completion, and hands this
     * group to the signal extension on a fresh web client. Without a given chrome client a default
     * one is used.
     */
    fun setupWebView(holder: HybridArticleViewHolder, chromeClient: WebChromeClient?) {
        this.holder = holder
        val client = ExtensibleWebClient()
        client.addExtension(MLNSignalExtension(this))
        val cacheDir = CacheUtils.getInternalCacheDir(webView.context, "webview")
        webView.articleConfig(cacheDir)
        webView.webViewClient = client
        webView.webChromeClient = chromeClient ?: WebChromeClient()
    }

    /**
     * With null HTML the proxy stays hidden and nothing is loaded; otherwise the article body and
     * a script snippet are placed into the subcategory template and loaded against that template's
     * base URL.
     */
    fun loadWebContent(
        template: ArticleTemplate,
        htmlString: String?,
        subcategory: Subcategory
    ) {
        showWebView(false)
        canShowScrollProxy = htmlString != null
        if (htmlString != null) {
            // The incoming HTML marks closing script tags with a placeholder, which is turned back
            // into real tags before insertion.
            val content = htmlString.replace("[[CLOSING_SCRIPT]]", "</script>")
            val html = template.getTemplateForSubcategory(subcategory)
                .replace("<!--ARTICLE_SOURCE-->", content)
                .replace("<!--ARTICLE_CODE-->", "var application = { \"appVersion\":\"4.32.0.x\" };")
            webView.loadDataWithBaseURL(
                template.getTemplateBaseUrlForSubcategory(subcategory),
                html,
                "text/html",
                "utf-8", null
            )
        }
    }

    /**
     * Sets the WebView default and also calls the page's setFontSize function; the relayout is
     * posted so it runs after the call is queued.
     */
    fun setFontSize(fontSize: Int) {
        webView.settings.defaultFontSize = fontSize
        webView.loadUrl(WebUtils.buildJsCall("setFontSize", fontSize.toString()))
        webView.post {
            webView.requestLayout()
            refresh()
        }
    }

    private fun initScripts() {
        webView.evaluateJavascript("initScripts(true)") {
        }
    }

    fun stopMedia() {
        webView.evaluateJavascript("stopMedia()") {
            Timber.d("${hashCode()} - Stopped all media >> $it")
        }
    }

    /**
     * Null payloads yield null, which removes the current ad through the field observers. The view
     * starts GONE until showContent reveals it, and the payload is resumed here before it is
     * attached.
     */
    private fun getAdView(payload: AdResponse.Mixed?): View? {
        if (payload == null) {
            return null
        }
        val adView = payload.adView
        // Resizeable ads fill the width less dp(16) margins each side; others wrap content.
        val layoutParams: MarginLayoutParams = if (payload.isResizeable) {
            MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                leftMargin = dp(16)
                rightMargin = dp(16)
            }
        } else {
            MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        // The 20 dp top margin is what onMeasure and onLayout add above each ad.
        layoutParams.topMargin = dp(20)

        adView.layoutParams = layoutParams
        adView.visibility = GONE
        payload.onResume()
        return adView
    }

    /**
     * A null ad still counts as loaded, so a missing fold ad does not hold up doneLoading. The
     * view is only replaced when the ad supplies a different view than the one attached.
     */
    fun setFoldAd(ad: AdResponse.Mixed?) {
        showFoldDisclaimer = ad != null && ad.requiresDisclaimer
        if (foldAdView != ad?.adView) {
            Timber.d("showing fold ad")
            foldAdView = getAdView(ad)
        }
        foldAdLoaded = true
    }

    fun setFooterAd(ad: AdResponse.Mixed?) {
        showFooterDisclaimer = ad != null && ad.requiresDisclaimer
        if (footerAdView != ad?.adView) {
            Timber.d("showing footer ad")
            footerAdView = getAdView(ad)
        }
        footerAdLoaded = true
    }

    /**
     * A related ad takes priority over native items; otherwise up to three items fill the three
     * slots, and items past the third are ignored. Related always counts as loaded, even when both
     * inputs are empty.
     */
    fun setRelated(
        taboolaAd: AdResponse.Related?,
        related: List<ArticleAdapter.RelatedData>?,
        subcategory: Subcategory
    ) {
        canShowTaboolaAd = false
        canShowRelated = false
        if (taboolaAd != null) {
            Timber.d("showing taboola for related")
            canShowTaboolaAd = true
            taboolaView.removeAllViews()
            taboolaAd.onResume()
            taboolaView.addView(taboolaAd.adView)
        } else if (related?.isNotEmpty() == true) {
            Timber.d("showing native for related")
            // A slot with no item gets its flag set to false, so a shorter list hides the slots
            // left over from a longer one.
            relatedViews.indices.forEach { index ->
                val data = if (related.size > index) {
                    related[index]
                } else {
                    null
                }
                canShowRelatedlist[index] = data != null
                if (canShowRelatedlist[index]) {
                    val it = relatedViews[index]
                    val article = data!!
                    canShowRelated = true
                    it.requireTypedView<TextView>(R.id.title_text).bindOrHide(article.title) { text = it }
                    it.requireTypedView<TextView>(R.id.body_text).bindOrHide(article.summary) { text = it }
                    it.requireTypedView<ImageView>(R.id.image).bindOrHide(article.imageUrl) { loadUrl ->
                        Picasso.get()
                            .load(loadUrl)
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.image_placeholder)
                            .into(this)
                    }
                    // Clicks only act when the context is the article stream activity; any other
                    // context makes them do nothing.
                    it.setOnClickListener {
                        (context as? ArticleStreamFragment.ArticleStreamFragmentActivity)?.scrollToArticle(article.dataIndex)
                        (context as? ArticleStreamFragment.ArticleStreamFragmentActivity)?.fireRelatedClickMetric(subcategory, article.title)
                    }
                }
            }
        }
        relatedLoaded = true
    }

    fun setBottomAd(ad: AdResponse.Mixed?) {
        showBottomDisclaimer = ad != null && ad.requiresDisclaimer
        if (bottomAdView != ad?.adView) {
            Timber.d("showing bottom ad")
            bottomAdView = getAdView(ad)
        }
        bottomAdLoaded = true
    }

    private fun showWebView(shouldShow: Boolean) {
        scrollProxy.apply { visibility = if (shouldShow) VISIBLE else GONE }
    }

    fun pause() {
        webView.onPause()
    }

    fun resume() {
        webView.onResume()
    }

    /**
     * Covers the content and shows the spinner; parts stay hidden until doneLoading or stopLoading
     * reveals them.
     */
    fun startLoading() {
        loadingState = LoadState.Loading
        with(contentCoverView) { visibility = VISIBLE }
        with(loadingSpinner) { visibility = VISIBLE }
        displayTopper(false)
        showContent(false)
        refresh()
    }

    /**
     * Steps back from Loaded to Loading so the guard in stopLoading passes, which reapplies the
     * font size, content visibility and topper for an already loaded article.
     */
    fun setActive() {
        if (loadingState == LoadState.Loaded) {
            loadingState = LoadState.Loading
            stopLoading()
            refresh()
        }
    }

    /**
     * Runs once per load: later calls do nothing while the state is Loaded. Reapplying the current
     * font size pushes it into the page as well.
     */
    private fun stopLoading() {
        if (loadingState != LoadState.Loaded) {
            loadingState = LoadState.Loaded
            with(contentCoverView) { visibility = INVISIBLE }
            with(loadingSpinner) { visibility = INVISIBLE }
            setFontSize(webView.settings.defaultFontSize)
            showContent(true)
            displayTopper(false)
            refresh()
        }
    }

    /**
     * Returns the group to an empty state for reuse. Resetting a flag that was true fires its
     * observer, which calls doneLoading and shows content for a moment; showContent(false) runs
     * after all the resets, so the group ends up hidden.
     */
    fun unload() {
        loadingState = LoadState.Unloaded
        scrollProxy.reset()

        canShowTopper = false
        canShowScrollProxy = false
        showFooterDisclaimer = false
        showFoldDisclaimer = false
        canShowTaboolaAd = false
        canShowRelated = false
        canShowRelatedlist.indices.forEach { index -> canShowRelatedlist[index] = false }
        canShowNext = false

        // loaded flags
        foldAdLoaded = false
        foldAdView = null

        webViewLoaded = false

        footerAdLoaded = false
        footerAdView = null

        relatedLoaded = false

        bottomAdLoaded = false
        bottomAdView = null

        showContent(false)
        displayTopper(false)

        with(contentCoverView) { visibility = INVISIBLE }
        with(loadingSpinner) { visibility = INVISIBLE }

        refresh()
    }

    /**
     * Both steps are needed: progress and visibility changes alter size and position, not only
     * drawing.
     */
    private fun refresh() {
        invalidate()
        requestLayout()
    }

    /**
     * Tints the spinner and labels. The switch uses the tint when checked and fixed colors
     * otherwise, and the track gets alpha 112 out of 255.
     */
    fun setTint(tint: Int) {
        loadingSpinner.indeterminateDrawable.setColorFilter(
            PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN)
        )
        topicNameView.setTextColor(tint)
        relatedTextView.setTextColor(tint)
        nextLabel.setTextColor(tint)
        with(subscriptionSwitch) {
            val thumbStates = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ),
                intArrayOf(
                    tint,
                    Color.parseColor("#ffF1F1F1")
                )

            )

            val trackStates = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ),
                intArrayOf(
                    tint,
                    Color.DKGRAY
                )
            )
            thumbTintList = thumbStates
            trackTintList = trackStates.withAlpha(112)
        }
    }

    /**
     * Only records permission; the topper changes on the next displayTopper call.
     */
    fun showTopper(shouldShow: Boolean) { canShowTopper = shouldShow }

    /**
     * Added at child index 2, which sets where it is drawn among the inflated children. Calling
     * this again adds another view without removing the previous one.
     */
    fun setNativeLayout(view: View) {
        nativeLayout = view
        addView(view, 2)
    }

    fun showNext(shouldShow: Boolean) { canShowNext = shouldShow }

    fun addOffsetListener(listener: OffsetListener) {
        offsetListeners.add(listener)
    }

    fun removeOffsetListener(listener: OffsetListener) {
        // Removes every entry equal to the listener, including any duplicates added earlier.
        offsetListeners.removeAll { it == listener }
    }

    fun clearOffsetListeners() {
        offsetListeners.removeAll { true }
    }

    /**
     * An exact height spec from the parent's measured height, falling back to this view's own
     * measured height when there is no ViewGroup parent.
     */
    fun getParentMeasureSpec(): Int {
        return (parent as? ViewGroup)
            ?.let { MeasureSpec.makeMeasureSpec(it.measuredHeight, MeasureSpec.EXACTLY) }
            ?: MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
    }

    enum class LoadState {
        Unloaded, Loading, Loaded
    }

    interface OffsetListener {
        fun onOffsetTopAndBottom(overlordTop: Int?)
    }

    /**
     * Each signal goes to the holder and is dropped when setupWebView has not been called.
     */
    override fun onAppEventSignal(signal: AppEventSignal?) {
        this.holder?.onAppEventSignal(signal)
    }

    override fun onNavigationSignal(signal: NavigationSignal) {
        this.holder?.onNavigationSignal(signal)
    }

    override fun onOpenSignal(signal: OpenSignal?) {
        this.holder?.onOpenSignal(signal)
    }

    override fun onHeightChangeSignal(height: Float) {
        this.resizeWebView(height)
    }

    /**
     * initScripts runs at once, while the loaded flag and the holder notification are posted, so
     * they come after the relayout request and on the main thread.
     */
    override fun onReadySignal() {
        Timber.d("${hashCode()} - ready signal received in viewgroup.")
        post {
            webView.requestLayout()
            webViewLoaded = true
            holder?.onReadySignal()
        }
        initScripts()
    }
}

/** Finds a descendant view by id, failing when it is missing or of another type. */
private inline fun <reified T : View> View.requireTypedView(id: Int): T =
    findViewById<View>(id) as? T
        ?: error("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")
