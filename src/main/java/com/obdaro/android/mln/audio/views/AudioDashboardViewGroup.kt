/*
 * A FrameLayout holding the inflated dashboard layout, with setters the audio screens call to show
 * state: button enablement, the play button's mode, the position row and the station's text and
 * image. slideAmount maps a 0 to 1 fraction onto translationY in units of the view's own height.
 * One StringBuilder and Formatter are reused for every time string.
 */
package com.obdaro.android.mln.audio.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import com.google.android.exoplayer2.util.Util
import com.obdaro.android.mln.R
import com.obdaro.android.mln.databinding.ViewAudioDashboardBinding
import com.squareup.picasso.Picasso
import java.util.Formatter
import java.util.Locale

/**
 * The audio dashboard: station image, title and author, a seek bar with elapsed and remaining
 * time, and previous/play/next controls. It starts hidden; slideAmount slides it from above (0)
 * into place (1).
 */
class AudioDashboardViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {
    /**
     * Inflated with this as parent, so the layout's views become this frame's children.
     */
    private val binding = ViewAudioDashboardBinding.inflate(LayoutInflater.from(context), this)
    private val timeText = StringBuilder()
    private val timeFormatter = Formatter(timeText, Locale.getDefault())

    init {
        visibility = View.GONE
    }

    /**
     * Example: height 200 and translationY -50 read as 1 - 50/200 = 0.75, and setting 0.75 writes
     * -(1 - 0.75) * 200 = -50. Before layout the height is 0, so reads give 0 and writes set no
     * offset.
     */
    var slideAmount: Float
        get() = if (height == 0) 0f else 1f + translationY / height
        set(value) {
            translationY = -(1f - value) * height
        }

    /**
     * In milliseconds, since updatePosition sets the bar's max to the duration and its progress to
     * the position.
     */
    val seekPosition: Int
        get() = binding.seekBar.progress

    /**
     * One listener serves all three buttons; it receives the clicked view to tell them apart.
     */
    fun setControlListener(listener: OnClickListener?) {
        listOf(binding.prevButton, binding.playButton, binding.nextButton).forEach { it.setOnClickListener(listener) }
    }

    fun setSeekBarListener(listener: SeekBar.OnSeekBarChangeListener?) = binding.seekBar.setOnSeekBarChangeListener(listener)

    fun setHasNext(hasNext: Boolean) = setEnabled(binding.nextButton, hasNext)

    fun setHasPrevious(hasPrevious: Boolean) = setEnabled(binding.prevButton, hasPrevious)

    fun setPlayModeLoading() = setPlayMode(null)

    fun setPlayModePlaying() = setPlayMode(R.drawable.ic_action_playback_pause)

    fun setPlayModePaused() = setPlayMode(R.drawable.ic_action_playback_play)

    fun setPositionEnabled(enabled: Boolean) {
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift.
        val visibility = if (enabled) View.VISIBLE else View.INVISIBLE
        binding.seekBar.isEnabled = enabled
        binding.seekBar.visibility = visibility
        binding.videoElapsedTime.visibility = visibility
        binding.videoRemainingTime.visibility = visibility
    }

    fun updatePosition(positionMs: Int, durationMs: Int) {
        binding.seekBar.max = durationMs
        binding.seekBar.progress = positionMs
        binding.videoElapsedTime.text = formatTime(positionMs.toLong())
        // Remaining time is clamped at zero. Example: position 30000 and duration 90000 give 00:30
        // and -01:00, and a position past the duration shows -00:00.
        binding.videoRemainingTime.text = "-" + formatTime((durationMs - positionMs).toLong().coerceAtLeast(0))
    }

    fun setTitle(title: String?) {
        binding.audioTitle.text = title
    }

    fun setAuthor(author: String?) {
        binding.decorationText.text = author
    }

    fun setStationImage(url: String?) {
        if (url.isNullOrBlank()) {
            // Cancels any load still pending for the view, so an older image cannot land after it
            // is cleared.
            Picasso.get().cancelRequest(binding.stationImage)
            binding.stationImage.setImageDrawable(null)
        } else {
            Picasso.get().load(url).placeholder(R.drawable.image_placeholder).into(binding.stationImage)
        }
    }

    private fun setEnabled(button: ImageView, enabled: Boolean) {
        button.isEnabled = enabled
        // Disabled buttons are dimmed to 30% opacity as well as made unclickable.
        button.alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    /** A null icon means loading: the spinner shows in place of the play button. */
    private fun setPlayMode(icon: Int?) {
        binding.audioLoadingSpinner.visibility = if (icon == null) View.VISIBLE else View.GONE
        // INVISIBLE keeps the button's space for when it returns.
        binding.playButton.visibility = if (icon == null) View.INVISIBLE else View.VISIBLE
        icon?.let { binding.playButton.setImageResource(it) }
    }

    /**
     * Example: 75000 ms formats as 01:15.
     */
    private fun formatTime(ms: Long) = Util.getStringForTime(timeText, timeFormatter, ms)

    companion object {
        private const val DISABLED_ALPHA = 0.3f
    }
}
