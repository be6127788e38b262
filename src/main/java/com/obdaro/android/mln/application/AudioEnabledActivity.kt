/*
 * Subclasses opt in to an audio dashboard by returning a container id from getAudioFrameId, and
 * only then is a connection to the audio service opened. While the activity is resumed, each new
 * media session token from that connection swaps the dashboard fragment in the container; a null
 * token just removes it. Back first hides a visible dashboard before normal back handling, and the
 * connection is released on destroy.
 */
package com.obdaro.android.mln.application

import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.android.mln.audio.views.AudioDashboardFragment
import timber.log.Timber

abstract class AudioEnabledActivity : AppOpenEnabledActivity(),
        AudioDashboardFragment.DashboardHost {

    /**
     * Null means this activity has no audio UI. It is set once in onCreate from getAudioFrameId.
     */
    private var audioFrameId: Int? = null
    private var audioConnection: AudioService.Connection? = null
    /**
     * This is the last token applied, kept so repeated identical tokens cause no fragment churn.
     */
    private var sessionToken: MediaSessionCompat.Token? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        audioFrameId = getAudioFrameId()
        if (audioFrameId != null) audioConnection = AudioService.Connection(this)
        else audioConnection = null
    }

    open fun getAudioFrameId(): Int? = null

    override fun onResume() {
        super.onResume()

        // Token updates commit fragment transactions, so the callback is attached only between
        // onResume and onPause.
        audioConnection?.setOnToken { updateSessionToken(it) }
    }

    override fun onPause() {
        super.onPause()

        audioConnection?.setOnToken(null)
    }

    override fun onDestroy() {
        super.onDestroy()

        audioConnection?.release(this)
    }

    override fun onBackPressed() {
        val frameId = audioFrameId
        val dashboard =
                if (frameId != null) supportFragmentManager.findFragmentById(frameId) as? AudioDashboardFragment
                else null

        // Back closes a showing dashboard; only when it is hidden or absent does the activity
        // handle back normally.
        if (dashboard != null && dashboard.isDashVisible) dashboard.toggleVisible()
        else super.onBackPressed()
    }

    private fun updateSessionToken(token: MediaSessionCompat.Token?) {
        // The connection exists only when a frame id was set, so reaching this branch would mean
        // the callback outlived that rule.
        val frameId = audioFrameId
                ?: throw IllegalStateException("Session Token should not be updating if there is no audioFrameId")


        // Equal tokens, including null followed by null, skip the transaction entirely.
        if (token != sessionToken) {
            Timber.d("updating session token from $sessionToken to $token")
            sessionToken = token

            val dashboard = supportFragmentManager.findFragmentById(frameId) as? AudioDashboardFragment
            val transaction = supportFragmentManager.beginTransaction()

            // For example, token A then B removes the A dashboard and adds a new one for B in one
            // commit, while B then null only removes it.
            if (dashboard != null) transaction.remove(dashboard)
            if (token != null) transaction.add(frameId, AudioDashboardFragment.newInstance(token))

            transaction.commit()
        } else Timber.d("")
    }

    /**
     * The dashboard asks its host to remove it rather than removing itself.
     */
    override fun onRemoveDashboard(dashboard: AudioDashboardFragment) {
        supportFragmentManager.beginTransaction().remove(dashboard).commit()
    }
}
