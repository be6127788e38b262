/*
 * Shares one ExoPlayer among the RecyclerView view holders that implement PlayableTease. When
 * scrolling stops, the child with the largest visible fraction gets the player, and setPlayer runs
 * on it again after 500 ms unless another scroll moves the player first.
 */
package com.obdaro.android.mln.video

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.ixrotor.android.mln.kotlin.extensions.allViews

class PlayerScrollListener(context: Context) : RecyclerView.OnScrollListener() {

    /**
     * Built once and reused for every holder until release.
     */
    private val playerBits = ExoUtils.buildPlayerBits(context, DefaultBandwidthMeter.Builder(context).build())

    private val player get() = playerBits.player

    private var attachedView: PlayableTease? = null

    /**
     * Reused for every visibility check, so no new Rect is made per child.
     */
    private val visRect = Rect()

    private val playRunnable = Runnable { setPlayer(attachedView) }

    private fun setPlayer(v: PlayableTease?) {
        v?.setPlayer(player)
    }

    /**
     * Attaches right away with no delay; a holder that is not a PlayableTease is ignored.
     */
    fun startWith(view: RecyclerView.ViewHolder) {
        if (view is PlayableTease) {
            attachedView = view
            setPlayer(view)
        }
    }

    fun resume() =
        player.setPlayWhenReady(true)

    fun pause() =
        player.setPlayWhenReady(false)

    /**
     * The player cannot be used after this call.
     */
    fun release() {
        attachedView?.relinquishPlayer()
        player.release()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {

            // Find the most visible child view, earliest adapter position first
            var topVisible: View? =
                recyclerView.allViews().sortedBy(recyclerView::getChildAdapterPosition)
                    .fold(null as View? to 0f, { acc, view ->
                        val gotVis = view.getGlobalVisibleRect(visRect)
                        // Example: a 400 px child with 300 px visible scores 0.75. The score must
                        // beat the best so far, so a tie keeps the earlier adapter position and a
                        // child with nothing visible never wins.
                        if (gotVis) {
                            val myScore = visRect.height().toFloat() / view.height
                            if (myScore > acc.second) view to myScore else acc
                        } else acc
                    }).first

            // Check if we should start a player
            val newVisPlay = topVisible?.let(recyclerView::getChildViewHolder)
            // If no child is visible, newVisPlay is null and the current holder still gives up the
            // player.
            if (newVisPlay != attachedView) {
                // Remove any messages to change players
                attachedView?.view?.removeCallbacks(playRunnable)
                // Take play away from any current player
                attachedView?.relinquishPlayer()
                // Set to new player
                attachedView = null
                // A winning holder that is not a PlayableTease leaves no holder attached.
                if (newVisPlay is PlayableTease) {
                    attachedView = newVisPlay.also {
                        // Set player appropriately
                        it.setPlayer(player)
                        // if we keep this one running for over a half second, then play
                        it.view?.postDelayed(playRunnable, 500)
                    }
                }
            }
        }
    }

    interface PlayableTease {
        fun relinquishPlayer()
        fun setPlayer(player: SimpleExoPlayer)
        val view: View?
    }
}
