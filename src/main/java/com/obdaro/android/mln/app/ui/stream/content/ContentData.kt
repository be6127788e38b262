/*
 * Holds one content item's display and action fields: a required guid and click action, plus
 * optional push info, text, duration, author, share data and publication epoch.
 */
package com.obdaro.android.mln.app.ui.stream.content

import com.obdaro.mlndata.content.data.PushInfo
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.Shareable

data class ContentData(
    val guid: String,
    val pushInfo: PushInfo?,
    val audienceName: String?,
    val clickAction: ClickAction,
    val title: String?,
    val description: String?,
    val duration: Int?,
    val author: String?,
    val shareData: Shareable.Share?,
    val pubEpoch: Long?
)
