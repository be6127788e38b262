/*
 * Checks that the app's string resources resolve under Robolectric and that Measure.clamp respects
 * the spec mode.
 */
package com.obdaro.android.mln

import android.view.View
import org.robolectric.RuntimeEnvironment
import com.ixrotor.android.mln.kotlin.extensions.Measure
import com.ixrotor.android.mln.kotlin.extensions.Measure.clamp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildTest {
    @Test
    fun resourcesAndMeasureSpecsWork() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("Mobile Local News", context.getString(R.string.app_name))
        val atMost = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST)
        // Under AT_MOST 100, clamp caps 150 at 100 and keeps 80. Under EXACTLY 100 it gives 100
        // even when asked for 30.
        assertEquals(100, with(Measure) { atMost.clamp(150) })
        assertEquals(80, with(Measure) { atMost.clamp(80) })
        assertEquals(100, with(Measure) { View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY).clamp(30) })
    }
}
