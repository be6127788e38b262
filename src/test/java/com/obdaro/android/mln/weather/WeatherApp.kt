package com.obdaro.android.mln.weather

import android.os.Looper
import com.obdaro.android.mln.AppRun
import org.robolectric.Shadows.shadowOf

object WeatherApp {
    /** The app from its start command, loaded against the back-end stand-in. */
    fun start() {
        AppRun.start()
    }

    /** Runs the main thread until the condition holds (network answers arrive on other threads). */
    fun waitFor(timeoutMs: Long = 5_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
