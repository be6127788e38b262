/*
 * Shows a slide-in audio dashboard for the media session whose token arrives in the fragment
 * arguments, and acts as the presenter's View by forwarding state to AudioDashboardViewGroup.
 * Button clicks, seek-bar drags and vertical swipes on the dashboard go back to the presenter or
 * change visibility. The options menu item and the click-out area toggle the dashboard, and the
 * presenter is attached only while the dashboard is shown and the fragment is started. onCreate
 * must read the token before onActivityCreated builds the presenter from it, and that presenter
 * must exist before toggleVisible or onStart use it.
 */
package com.obdaro.android.mln.audio.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.MediaSessionInteractor
import com.obdaro.android.mln.audio.data.AudioMetadata
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import kotlin.jvm.JvmStatic

class AudioDashboardFragment : Fragment(),
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        AudioDashPresenter.View,
        View.OnTouchListener {

    /**
     * Read from the arguments in onCreate and handed to MediaSessionInteractor.Impl in
     * onActivityCreated.
     */
    private lateinit var token: MediaSessionCompat.Token
    private lateinit var presenter: AudioDashPresenter
    private lateinit var dashboardView: AudioDashboardViewGroup
    private lateinit var clickOutView: android.view.View
    /**
     * Non-null only while the user drags the seek bar; it holds the dragged position in
     * milliseconds.
     */
    private var userSeekPosition: Int? = null
    private var visibleAnimation: ObjectAnimator? = null
    var isDashVisible: Boolean = false
        private set
    private lateinit var optionsIcon: Drawable
    /**
     * Raw screen Y recorded at ACTION_DOWN; -1 means no drag is in progress.
     */
    private var initialTouchPoint = -1.0f


    fun toggleVisible() {
        isDashVisible = isDashVisible.not()
        // The running animation is cancelled so that two animators don't drive slideAmount at
        // once.
        visibleAnimation?.cancel()
        val animator = createAnimator(isDashVisible)
        animator.start()
        visibleAnimation = animator
        // Attaching connects the session and replays the cached state; detaching on hide
        // disconnects it.
        if (isDashVisible) {
            presenter.attachView(this)
        } else {
            presenter.detachView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token: MediaSessionCompat.Token? = arguments?.getParcelable<MediaSessionCompat.Token>(AudioDashboardFragment.ARGS_SESSION_TOKEN)
        // A missing token fails at once; newInstance is what puts the token in the arguments.
        this.token = token ?: throw IllegalStateException("Unable to create audio dashboard fragment without a token")
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View {
        val root = inflater.inflate(R.layout.fragment_audio_dashboard, container, false)
        // The safe cast makes a view of the wrong type fail with the same exception as a missing
        // view.
        dashboardView = root.findViewById(R.id.content_root) as? AudioDashboardViewGroup ?: throw IllegalStateException("Unable to find view with id " +
                root.resources.getResourceEntryName(R.id.content_root) + " and type " +
                AudioDashboardViewGroup::class.java.simpleName)
        dashboardView.setControlListener(this)
        dashboardView.setSeekBarListener(this)
        dashboardView.setOnTouchListener(this)
        clickOutView = root.findViewById<android.view.View>(R.id.dash_click_out) ?: throw IllegalStateException("Unable to find view with id " +
                root.resources.getResourceEntryName(R.id.dash_click_out) + " and type " +
                android.view.View::class.java.simpleName)
        clickOutView.setOnClickListener(this)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context: Context = requireActivity()
        optionsIcon = context.findDrawable(R.drawable.ic_audio_dash)
                .apply { setColorFilter(MobileLocalNews.getAppThemeTinter().invertibleColorFilter()) }
        // The presenter is built here with the activity context; onStart and toggleVisible depend
        // on it already existing.
        presenter = AudioDashPresenter(MediaSessionInteractor.Impl(context, token))
    }

    override fun onStart() {
        super.onStart()
        // The presenter is re-attached only if the dashboard was showing; onStop always detaches
        // it.
        if (isDashVisible) {
            presenter.attachView(this)
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The item is added with id 0 and order 1; onOptionsItemSelected matches it by title, not
        // by id.
        menu.add(0, 0, 1, R.string.audio_dashboard)
                .setIcon(optionsIcon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val title = item.title
        if (title == getString(R.string.audio_dashboard)) {
            toggleVisible()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun updateState(hasNext: Boolean, hasPrevious: Boolean, isLoading: Boolean, isPlaying: Boolean) {
        dashboardView.setHasNext(hasNext)
        dashboardView.setHasPrevious(hasPrevious)
        // Loading takes priority over playing; every other state shows as paused.
        when {
            isLoading -> dashboardView.setPlayModeLoading()
            isPlaying -> dashboardView.setPlayModePlaying()
            else -> dashboardView.setPlayModePaused()
        }
    }

    override fun setTimeline(isEnabled: Boolean, isSeekable: Boolean) {
        // isEnabled is the presenter's hasTimeline, which is true once a positive duration is
        // known.
        dashboardView.setPositionEnabled(isEnabled)
    }

    override fun setPosition(positionMs: Int, durationMs: Int) {
        // While the user drags the seek bar, keep showing the dragged position
        val position = userSeekPosition ?: positionMs
        dashboardView.updatePosition(position, durationMs)
    }

    override fun setMetadata(metadata: AudioMetadata?) {
        // When the metadata is null, each of the three setters receives null; the description is
        // shown as the author.
        dashboardView.setTitle(metadata?.title)
        dashboardView.setStationImage(metadata?.iconUrl)
        dashboardView.setAuthor(metadata?.description)
    }

    /**
     * Hosts that do not implement DashboardHost are not notified when the session dies.
     */
    override fun releaseSession() {
        (activity as? DashboardHost)?.onRemoveDashboard(this)
    }

    override fun onClick(v: android.view.View?) {
        // A null view gives a null id, which matches no branch and throws.
        val id = v?.id
        when {
            id == clickOutView.id -> toggleVisible()
            id == R.id.prevButton -> presenter.skipToPrevious()
            id == R.id.playButton -> presenter.pausePlay()
            id == R.id.nextButton -> presenter.skipToNext()
            else -> throw IllegalArgumentException("Received onClick for unknown view ${v}")
        }
    }

    override fun onTouch(v: android.view.View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initialTouchPoint = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // An upward drag follows the finger: starting at 800 and moving to 700 gives
                // translationY -100.
                if (event.rawY < initialTouchPoint) {
                    dashboardView.translationY = -(initialTouchPoint - event.rawY)
                } else {
                    dashboardView.y = 0f
                }
            }
            MotionEvent.ACTION_UP -> {
                // Dismiss only when dragged up by more than a twentieth of the screen height
                val buffer = resources.displayMetrics.heightPixels / 20
                val shouldBeVisible = event.rawY >= initialTouchPoint - buffer
                val animator = createAnimator(shouldBeVisible)
                animator.start()
                isDashVisible = shouldBeVisible

                initialTouchPoint = -1.0f
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled drag snaps back to where it started.
                createAnimator(isDashVisible).start()
                initialTouchPoint = -1.0f
            }
        }
        // Every event is consumed, so this listener receives the whole gesture from down to up.
        return true
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // The dragged value goes through the presenter's cached position and back into
            // setPosition, which shows userSeekPosition while the drag lasts.
            userSeekPosition = progress
            presenter.onPositionChanged(progress.toLong())
        }
    }

    override fun onStartTrackingTouch(seekbar: SeekBar?) {
        // Seeding with the current position means a touch released without movement still seeks to
        // that position.
        userSeekPosition = dashboardView.seekPosition
    }

    override fun onStopTrackingTouch(seekbar: SeekBar?) {
        // A drag released at 42000 calls seekTo(42000); with no drag value, -1 skips the seek. The
        // field is cleared first, so later position updates show playback again.
        val position = userSeekPosition ?: -1
        userSeekPosition = null
        if (position > -1) {
            presenter.seekTo(position.toLong())
        }
    }

    private fun createAnimator(visible: Boolean): ObjectAnimator {
        // ObjectAnimator drives the dashboard's slideAmount property through its setter; 1 means
        // fully shown and 0 means hidden.
        val target = when (visible) {
            true -> 1f
            false -> 0f
        }
        val animator = ObjectAnimator.ofFloat(dashboardView, "slideAmount", target).apply {
            duration = AudioDashboardFragment.ANIMATION_DURATION
            interpolator = DecelerateInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The dashboard is made visible in both directions so that the hide animation
                    // can be seen; the click-out area is shown only when opening.
                    dashboardView.visibility = android.view.View.VISIBLE
                    clickOutView.visibility = when (visible) {
                        false -> android.view.View.GONE
                        true -> android.view.View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    when (visible) {
                        // The view is set to GONE only after a hide animation ends; showing leaves
                        // it visible.
                        false -> dashboardView.visibility = android.view.View.GONE
                        true -> Unit
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}

            })
        }
        return animator
    }


    companion object {

        /**
         * The argument key is prefixed with the class name.
         */
        private val ARGS_SESSION_TOKEN = AudioDashboardFragment::class.java.simpleName + ".ARGS_SESSION_TOKEN"
        private val ANIMATION_DURATION = 333L

        @JvmStatic
        fun newInstance(token: MediaSessionCompat.Token): AudioDashboardFragment {
            return AudioDashboardFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(AudioDashboardFragment.ARGS_SESSION_TOKEN, token)
                }
            }
        }

    }


    /**
     * Implemented by the host activity so it can remove this fragment when the media session dies.
     */
    interface DashboardHost {
        fun onRemoveDashboard(dashboard: AudioDashboardFragment)
    }


}
