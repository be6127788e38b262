/*
 * Extension helpers for Android views: walking a ViewGroup's direct children, typed lookups by id
 * that throw when the id is missing or the cast fails, posting one-shot or repeating runnables,
 * layout listeners, visibility and sizing helpers, and margin accessors. The margin accessors
 * treat absent MarginLayoutParams as zero margins, and placeView relies on them. The finders near
 * the end all delegate to findView, so changing its cast or error message changes every one of
 * them.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Reads childCount on each hasNext, so children added or removed mid-iteration change the result.
 * The sequence comes from a single iterator, so it can only be iterated once.
 */
fun <T : ViewGroup> T.allViews(): Sequence<View> {
    val iterator = object : Iterator<View> {
        var i = -1
        override fun hasNext(): Boolean = (i + 1) < childCount
        override fun next(): View = getChildAt(++i)
    }
    return iterator.asSequence()
}

/**
 * Unlike allViews, this is a snapshot of the direct children taken at call time.
 */
fun <T : ViewGroup> T.allChildren(): Array<View> = ArrayList<View>().also {
    for (i in 0 until childCount) {
        it.add(getChildAt(i))
    }
}.toTypedArray()

/**
 * Looks up ids in order. The first id that is absent or of another type throws
 * IllegalStateException, naming the id's resource entry.
 */
@Suppress("unused")
inline fun <T : View, reified RESULT : View> T.findViewList(vararg idList: Int): List<RESULT> {
    return ArrayList<RESULT>(idList.size).also {
        for (id in idList) {
            it.add(
                findViewById<View>(id) as? RESULT
                    ?: error("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${RESULT::class.java.simpleName}")
            )
        }
    }
}

/**
 * Runs body on each view only after every lookup succeeds, so a failed id means body never runs.
 */
inline fun <T : View, reified RESULT : View> T.findViewList(idList: IntArray, body: (RESULT) -> Unit): List<RESULT> {
    return ArrayList<RESULT>(idList.size).also {
        for (id in idList) {
            it.add(
                findViewById<View>(id) as? RESULT
                    ?: error("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${RESULT::class.java.simpleName}")
            )
        }
    }.onEach(body)
}

/**
 * The safe cast sends both a null lookup and a wrong type to error.
 */
inline fun <reified RESULT : View> View.findView(id: Int): RESULT {
    return findViewById<View>(id) as? RESULT
        ?: error("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${RESULT::class.java.simpleName}")
}

inline fun <reified RESULT : View> View.findView(id: Int, body: (RESULT) -> Unit): RESULT {
    return findView<RESULT>(id).apply(body)
}

/**
 * Gives 0 when no adapter is set.
 */
val RecyclerView.adapterItemCount: Int
    get() = this.adapter?.itemCount ?: 0

val RecyclerView.ViewHolder.context: Context
    get() = this.itemView.context

/**
 * A delay of zero or below posts immediately. The returned Runnable can be passed to
 * removeCallbacks to cancel it.
 */
fun <T : View> T.postClosure(delayMillis: Long = 0L, action: T.() -> Unit): Runnable {
    return object : Runnable {
        override fun run() {
            action()
        }
    }.also {
        if (delayMillis > 0)
            postDelayed(it, delayMillis)
        else
            post(it)
    }
}

/**
 * The first run comes after start, or after delayMillis if start is null. Each run reposts itself
 * while action returns true. For example, with delayMillis 100 and start 0, it runs at about 0,
 * 100, 200 until action returns false.
 */
fun <T : View> T.postLoop(delayMillis: Long, start: Long? = null, action: T.() -> Boolean): Runnable {
    return object : Runnable {
        override fun run() {
            if (action()) {
                postDelayed(this, delayMillis)
            }
        }
    }.also {
        postDelayed(it, start ?: delayMillis)
    }
}

fun <V : View> V.onNextLayout(body: V.() -> Unit): View.OnLayoutChangeListener {
    return object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View,
            left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            // Removing first makes the listener fire once, even if body triggers another layout.
            removeOnLayoutChangeListener(this)
            body()
        }
    }.also(this::addOnLayoutChangeListener)
}

/**
 * Stays registered, unlike onNextLayout. Pass the returned listener to
 * removeOnGlobalLayoutListener to stop it.
 */
fun <V : View> V.addGlobalLayoutListener(listener: V.() -> Unit): ViewTreeObserver.OnGlobalLayoutListener {
    return object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            listener()
        }
    }.also {
        viewTreeObserver.addOnGlobalLayoutListener(it)
    }
}

/**
 * Both a null view and an id with no resource entry yield "null".
 */
fun <V : View?> V.resName() = this?.run {
    try {
        resources.getResourceName(id)
    } catch (notFound: Resources.NotFoundException) {
        // if unknown
        null
    }
} ?: "null"

/**
 * The hash code is printed as 8 hex digits. A null view gives "[null@00000000 (null)]".
 */
fun <V : View?> V.logName() = "[${(this as View?)?.javaClass?.simpleName}@${String.format("%08x", this?.hashCode() ?: 0)} (${this.resName()})]"

/**
 * GONE frees the view's space; INVISIBLE keeps it. Returning value lets callers chain on it.
 */
fun <V : View, P : Any> V.bindOrHide(value: P?, invisible: Boolean = false, binder: (V.(P) -> Unit)? = null): P? {
    if (value != null) {
        visibility = View.VISIBLE
        binder?.invoke(this, value)
    } else {
        visibility = if (invisible) View.INVISIBLE else View.GONE
    }
    return value
}

/**
 * Mutates and returns the same Point. It uses the measured size, so measure must have run first.
 * For example, at (0,0) with margins of 4 left, 2 top, 6 right and 8 bottom and a 100x50 view, the
 * view is laid out at (4,2,104,52) and the point moves to (110,60).
 */
fun <V : View> V.placeView(topLeft: Point): Point = topLeft.apply {
    val left = topLeft.x + margins.left
    val top = topLeft.y + margins.top
    layout(left, top, left + measuredWidth, top + measuredHeight)
    offset(measuredWidth + margins.width, measuredHeight + margins.height)
}

fun <V : View> V.isGone(): Boolean {
    return this.visibility == View.GONE
}

fun <V : View> V.isNotGone(): Boolean {
    return this.visibility != View.GONE
}

/**
 * INVISIBLE counts as not visible. Only this view's own flag is checked.
 */
fun <V : View> V.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

/**
 * Spans the whole text in a new SpannableString; the receiver is unchanged.
 */
fun CharSequence.setSpan(
    span: Any,
    spanFlag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
) = SpannableString(this).also { it.setSpan(span, 0, this.length, spanFlag) }

/**
 * Truncates, so at density 2.625, 3dp gives 7.875, which becomes 7.
 */
fun View.dp(dpSize: Int) = (context.resources.displayMetrics.density * dpSize).toInt()

fun View.dpFloat(dpSize: Int) = context.resources.displayMetrics.density * dpSize

/**
 * A null argument keeps the current dimension. With no existing params, missing sizes default to
 * MATCH_PARENT.
 */
fun View.setSize(width: Int? = null, height: Int? = null) {
    layoutParams = (layoutParams ?: ViewGroup.LayoutParams(width ?: ViewGroup.LayoutParams.MATCH_PARENT, height
        ?: ViewGroup.LayoutParams.MATCH_PARENT)).apply {
        this.width = width ?: this.width
        this.height = height ?: this.height
    }
}

/**
 * A null side keeps its current padding.
 */
fun View.padding(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) = setPadding(
    left ?: paddingLeft,
    top ?: paddingTop,
    right ?: paddingRight,
    bottom ?: paddingBottom
)

/**
 * Null when the params are not MarginLayoutParams. The accessors below then report 0.
 */
val View.margins: ViewGroup.MarginLayoutParams?
    get() = layoutParams as? ViewGroup.MarginLayoutParams

/**
 * Existing MarginLayoutParams are edited in place. Plain params are copied into new
 * MarginLayoutParams, and missing params get the defaults. The reassignment makes the view pick up
 * the result.
 */
fun View.setMargins(
    defaultWidth: Int? = null, defaultHeight: Int? = null,
    config: ViewGroup.MarginLayoutParams.() -> Unit
) {
    (layoutParams as? ViewGroup.MarginLayoutParams ?: layoutParams?.let { ViewGroup.MarginLayoutParams(it) } ?: ViewGroup.MarginLayoutParams(defaultWidth ?: ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight
        ?: ViewGroup.LayoutParams.MATCH_PARENT)).apply(config).also { layoutParams = it }
}

/**
 * A null receiver gives 0 on every side.
 */
val ViewGroup.MarginLayoutParams?.left get() = this?.leftMargin ?: 0
val ViewGroup.MarginLayoutParams?.top get() = this?.topMargin ?: 0
val ViewGroup.MarginLayoutParams?.right get() = this?.rightMargin ?: 0
val ViewGroup.MarginLayoutParams?.bottom get() = this?.bottomMargin ?: 0

/**
 * Sums opposite margins, so left 4 and right 6 give 10.
 */
val ViewGroup.MarginLayoutParams?.width get() = left + right
val ViewGroup.MarginLayoutParams?.height get() = bottom + top

/**
 * With attach true, LayoutInflater returns this group, not the inflated child.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int, attach: Boolean = true): View = LayoutInflater.from(context)
    .inflate(layout, this, attach)

val Context.density get() = resources.displayMetrics.density
val Context.orientation get() = resources.configuration.orientation

// Getter-style forms of the properties above, for callers written against them.
@JvmName("allViewsOf")
fun allViews(viewGroup: ViewGroup): Sequence<View> = viewGroup.allViews()

/**
 * JvmName keeps these from clashing on the JVM with the getters the properties already compile to.
 */
@JvmName("marginsOf")
fun View.getMargins() = margins

@JvmName("topOf")
fun ViewGroup.MarginLayoutParams?.getTop() = top

@JvmName("widthOf")
fun ViewGroup.MarginLayoutParams?.getWidth() = width

@JvmName("heightOf")
fun ViewGroup.MarginLayoutParams?.getHeight() = height

@JvmName("adapterItemCountOf")
fun RecyclerView.getAdapterItemCount() = adapterItemCount

@JvmName("contextOf")
fun RecyclerView.ViewHolder.getContext() = context

@JvmName("contextOfHolder")
fun getContext(holder: RecyclerView.ViewHolder) = holder.context

@JvmName("densityOf")
fun Context.getDensity() = density

/**
 * Truncates toward zero, like View.dp.
 */
fun Context.dp(dpSize: Int) = (resources.displayMetrics.density * dpSize).toInt()

// Finders that fail with the message of findView when the id is missing or of another type.
inline fun <reified T : View> View.findById(id: Int): T = findView(id)

inline fun <reified T : View> View.findNonNullViewById(id: Int): T = findView(id)

inline fun <reified T : View> View.findViewByIdOrThrow(id: Int): T = findView(id)

inline fun <reified T : View> View.findViewAndAssert(id: Int): T = findView(id)

/**
 * Searches the activity's whole window through its decor view.
 */
inline fun <reified T : View> Activity.findViewAndAssert(id: Int): T = window.decorView.findView(id)

/**
 * body gets the view as a parameter and defaults to doing nothing. bindOrThrow instead passes it
 * as the receiver.
 */
inline fun <reified T : View> View.bindView(id: Int, body: (T) -> Unit = {}): T = findView<T>(id).also(body)

inline fun <reified T : View> View.bindOrThrow(id: Int, body: T.() -> Unit = {}): T = findView(id, body)

/**
 * e.g. "[TextView@0a1b2c3d (pkg:id/title)] (0, 10 - 320, 60)"; a null view gives its logName only.
 */
fun View?.logBounds() = "${logName()}${this?.run { " ($left, $top - $right, $bottom)" } ?: ""}"
