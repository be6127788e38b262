/*
 * Contract for a player screen: move to the next or previous item, return to a tagged screen, and
 * report autoplay.
 */
package com.obdaro.android.mln.app.ui.stream.video.interfaces

interface PlayerActivity {
    companion object {
        val STREAM_TAG = "stream"
        val FULLSCREEN_TAG = "fullscreen"
        val VIDEO_TAG = "single_video"
    }

    fun next()
    fun previous()
    fun returnToStream(tag: String)
    val autoPlay: Boolean
}
