/*
 * A full-width, removable stream item for the alert banner of one uri. Its remover and uri are
 * exposed for whatever presents the banner.
 */
package com.obdaro.android.mln.app.ui.stream.data

import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.streams.adapter.StreamData

/** The newest alert among the content at uri, as a full-width banner that removes itself when there is none. */
class ContentAlertStreamData(val remover: StreamData.Remover, private val id: String, val uri: MlnUri) :
        StreamData, StreamData.Spannable, StreamData.Removable {
    override fun getId(): String = id

    /**
     * Always wide, whatever the grid.
     */
    override fun isWide(): Boolean = true
}
