/*
 * Category names that the Chartbeat recorder turns into a lowercased, hyphenated section path.
 */
package com.obdaro.android.mln.session.chartbeat

interface ChartbeatNavigationEvent {
    val categoryName: String?
    val subcategoryName: String?
}
