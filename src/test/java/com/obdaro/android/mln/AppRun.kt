/*
 * Drives the whole app under Robolectric from a launch intent. start prepares preferences and
 * Picasso, then builds the first intent. follow keeps running the main looper and launching every
 * activity that was started, until nothing new appears for a while. The other helpers inspect,
 * wait on or draw the activity reached. Each launch uses Robolectric's buildActivity with setup,
 * so the activity is created, started and resumed before control returns.
 */
package com.obdaro.android.mln

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.obdaro.android.mln.app.activity.RouterActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import com.squareup.picasso.Picasso
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Runs the app as Android would: the launcher (or a VIEW intent for a link), then each activity it starts, until it settles. */
object AppRun {
    /** Onboarding is marked done first unless [firstRun]. */
    fun start(link: String? = null, timeoutMs: Long = 20_000, firstRun: Boolean = false): Activity {
        if (!firstRun) Persistence.setShownOnboarding(MobileLocalNews.getSharedPreferences(RuntimeEnvironment.getApplication()))
        // a device starts each run in a new process; here Picasso's singleton would outlive the earlier tests' applications
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // Picasso.setSingletonInstance refuses once a singleton exists, which is why the field is
        // cleared first. The new instance is bound to the current test application.
        Picasso.setSingletonInstance(Picasso.Builder(RuntimeEnvironment.getApplication()).build())
        // Both intents name their class explicitly, because launch builds whatever class the
        // component names.
        val first = if (link == null) Intent(Intent.ACTION_MAIN).setClassName(BuildConfig.APPLICATION_ID, AppLoadingActivity::class.java.name)
        else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(BuildConfig.APPLICATION_ID, RouterActivity::class.java.name)
        return follow(launch(first), timeoutMs)
    }

    /** Runs the main thread, launching each activity [from] starts (and so on), until the app settles. */
    fun follow(from: Activity, timeoutMs: Long = 20_000): Activity {
        var current = from
        val deadline = System.currentTimeMillis() + timeoutMs
        var quiet = 0
        // Stops at the deadline or after 20 quiet rounds in a row. Each quiet round advances the
        // looper 50 ms and sleeps 50 ms, so settling takes about 1 s on each clock with no new
        // activity.
        while (System.currentTimeMillis() < deadline && quiet < 20) {
            // the clock moves on as on a device, so delayed messages (e.g. Picasso's deliveries) arrive
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // the shadow hands the most recent first; Android stacks them in the order started (other apps' are left)
            val next = generateSequence { shadowOf(current).nextStartedActivity }.toList().reversed().filter { it.component != null }
            if (next.isEmpty()) {
                // the loading screen settles only when it hands on (its ad requests may take seconds)
                if (current !is AppLoadingActivity || current.isFinishing) quiet++
                Thread.sleep(50)
            } else {
                // Any new activity resets the quiet count. The last one launched becomes current,
                // so the following rounds track what it starts.
                quiet = 0
                next.forEach { current = launch(it) }
            }
        }
        return current
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** The activity, its fragments and the texts shown. */
    fun describe(activity: Activity): String {
        // An activity that is not a FragmentActivity gives an empty list. Child fragments follow
        // their parent, depth first.
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty().flatMap(::fragmentNames)
        val texts = texts(activity.window.decorView)
        return "activity: ${activity.javaClass.name}\nfragments: $fragments\ntexts: $texts"
    }

    private fun fragmentNames(fragment: Fragment): List<String> =
        listOf(fragment.javaClass.simpleName) + fragment.childFragmentManager.fragments.flatMap(::fragmentNames)

    /**
     * A view that is not VISIBLE drops its whole subtree, and blank texts are skipped. Order is
     * depth first, in child order.
     */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The view and all views under it. */
    fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Runs the main thread (its clock too) until [condition] gives neither null nor false (answers arrive on other threads); returns that. */
    fun <T : Any> waitFor(timeoutMs: Long = 10_000, condition: () -> T?): T {
        // condition runs before the first wait, so an answer that is already there returns at
        // once. Boolean false keeps waiting like null, and after the deadline the next miss throws
        // AssertionError. Each round sleeps 20 ms of real time and then advances the looper by 20
        // ms.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            condition()?.takeIf { it != false }?.let { return it }
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** Draws the activity's window into a PNG. */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        // Sizes are raised to at least 1 because createBitmap rejects a zero width or height, as
        // on a window that has not been laid out.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
