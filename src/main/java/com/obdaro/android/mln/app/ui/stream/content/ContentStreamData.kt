/*
 * Stream data that carries the shared article content alongside its row data.
 */
package com.obdaro.android.mln.app.ui.stream.content

import com.ixrotor.android.mln.streams.adapter.StreamData

interface ContentStreamData : StreamData {
    val contentData: ContentData
}
