/*
 * Article fields read by the Chartbeat recorder, which tracks a view only when link and title are
 * both non-null.
 */
package com.obdaro.android.mln.session.chartbeat

interface ChartbeatArticleEvent {
    val title: String?
    val link: String?
    val author: String?
    val section: String?
}
