/*
 * A full-width, removable stream item for the live tile banner, which exposes its remover.
 */
package com.obdaro.android.mln.app.ui.stream.data

import com.ixrotor.android.mln.streams.adapter.StreamData

/** The app-wide alert (the live tile), as a full-width banner that removes itself when there is none. */
class LiveTileStreamData(val remover: StreamData.Remover, private val id: String) :
        StreamData, StreamData.Spannable, StreamData.Removable {
    override fun getId(): String = id

    /**
     * Always wide, like the content-alert banner.
     */
    override fun isWide(): Boolean = true
}
