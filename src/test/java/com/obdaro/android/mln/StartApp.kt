/*
 * Launches the app end to end against the Backend class rule, prints the activity, fragments and
 * texts it settled on, and saves a screenshot. A missing or blank start.link starts from the
 * launcher as a first run; otherwise the link opens with onboarding already done. NATIVE graphics
 * mode gives the screenshot real rendering.
 */
package com.obdaro.android.mln

import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import standin.Backend
import java.io.File

/** The README's start command, on a phone-sized screen (360x740 dp): the app against the back-end stand-in, from its launcher as a first run (onboarding), or a deep link (-Dstart.link) once onboarded. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class StartApp {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    @Test
    fun run() {
        val link = System.getProperty("start.link")?.takeIf { it.isNotBlank() }
        val activity = AppRun.start(link, firstRun = link == null)
        println(AppRun.describe(activity))
        // The path is relative to the directory the test runs in, and the absolute path is printed
        // so it can be found.
        val png = File("target/start-screen.png")
        AppRun.screenshot(activity, png)
        println("screen: ${png.absolutePath}")
    }
}
