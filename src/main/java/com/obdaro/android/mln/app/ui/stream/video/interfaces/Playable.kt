/*
 * Interface for a media player that can be installed into a PlayerContainer, then played, paused,
 * resumed and removed.
 */
package com.obdaro.android.mln.app.ui.stream.video.interfaces

import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer

interface Playable {
    fun playMedia()
    fun pauseMedia()
    fun removePlayer()
    fun setPlayerContainer(installTo: PlayerContainer, autoPlay: Boolean = false, withAudio: Boolean = false)
    fun resumeMedia(installTo: PlayerContainer, autoPlay: Boolean = false)
}
