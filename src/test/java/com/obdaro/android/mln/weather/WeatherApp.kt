/*
 * Gives the weather tests a single entry point to start the app.
 */
package com.obdaro.android.mln.weather

import com.obdaro.android.mln.AppRun

object WeatherApp {
    /** The app from its start command, loaded against the back-end stand-in. */
    fun start() {
        AppRun.start()
    }
}
