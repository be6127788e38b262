/*
 * Shows one streaming audio entry as a station image with a play/pause control, and leaves the
 * toggle decision to a presenter built from the entry's audio URL. The entry comes in through the
 * arguments bundle filled by newInstance and is read in onCreate. The presenter is attached in
 * onStart and detached in onStop. While the fragment is started, each session token from the
 * AudioService connection becomes a MediaSessionInteractor for the presenter. When the presenter
 * finds nothing matching to pause or resume, it calls startAudio, which starts the service with a
 * one-item playlist.
 */
package com.obdaro.android.mln.audio.views

import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.android.mln.audio.MediaSessionInteractor
import com.obdaro.android.mln.audio.data.PlayableAudioEntry
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment
import com.obdaro.mlndata.content.SubcategoryType
import timber.log.Timber

class StreamingAudioFragment : SubcategoryBaseFragment(), StreamingAudioPresenter.View {

  private lateinit var audioEntry: PlayableAudioEntry

  private var audioConnection: AudioService.Connection? = null

  private lateinit var presenter: StreamingAudioPresenter

  private lateinit var audioView: StreamingAudioView

  override fun getSubcatType() = SubcategoryType.AUDIO_STREAM

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Missing arguments or a missing entry throw IllegalStateException, so the fragment has to be
    // created through newInstance.
    audioEntry = arguments?.getParcelable<PlayableAudioEntry>(ARGS_AUDIO_ENTRY)
      ?: error("Unable to create streaming audio fragment without a playable entry")
    presenter = StreamingAudioPresenter(audioEntry.audioUrl)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_streaming_audio, container, false).apply {
      val aView = findViewById<View>(R.id.streaming_audio_view)
      // The safe cast fails for a missing view or a view of another type, and the error message
      // names the resource entry and the expected class.
      audioView = aView as? StreamingAudioView ?: error("Unable to find view with id ${resources.getResourceEntryName(R.id.streaming_audio_view)} and type ${StreamingAudioView::class.java.simpleName}")
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    audioView.setStationImage(audioEntry.imageUrl)
    audioView.setTint(MobileLocalNews.getAppThemeTinter().color)
    // The click only forwards to the presenter, which decides between pause, play and starting a
    // new playlist.
    audioView.onControlClickListener = { presenter.togglePlayPause() }
    // Created once per fragment; released in onDestroy, not onDestroyView.
    if (audioConnection == null) audioConnection = AudioService.Connection(requireActivity())
  }

  override fun onStart() {
    super.onStart()
    presenter.attach(this)
    // This callback is cleared in onStop, so no interactor is handed to the presenter while it is
    // detached.
    audioConnection?.setOnToken { token ->
      activity?.let { updateInteractor(it, token) }
    }
  }

  override fun onStop() {
    super.onStop()
    audioConnection?.setOnToken(null)
    presenter.detach()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Release needs a context, so if the activity is already gone the connection is not released
    // and only a warning is logged.
    activity?.let { context -> audioConnection?.release(context) }
      ?: Timber.w("Leaked AudioService.Connection because onDestroy didn't have access to the context")
  }

  override fun setPlaying(isPlaying: Boolean) {
    audioView.setPlaying(isPlaying)
  }

  override fun startAudio() {
    Timber.i("Loading new playlist in startAudio for ${audioEntry.title} - ${audioEntry.audioUrl}")
    val activity = activity ?: error("Unable to startAudio without being attached to the context")
    // Index 0 starts the playlist at its only entry.
    activity.startService(AudioService.Control.newPlaylistIntent(activity, listOf(audioEntry), 0))
  }

  fun updateInteractor(context: Context, token: MediaSessionCompat.Token?) {
    // A null token yields a null interactor, and setInteractor then drops the current session.
    val sessionInteractor = token?.let { MediaSessionInteractor.Impl(context, it) }
    presenter.setInteractor(sessionInteractor)
  }

  companion object {

    private const val ARGS_AUDIO_ENTRY = "StreamingAudioFragment.ARGS_AUDIO_ENTRY"

    @JvmStatic
    fun newInstance(audioEntry: PlayableAudioEntry) = StreamingAudioFragment().also {
      it.arguments = Bundle().apply {
        putParcelable(ARGS_AUDIO_ENTRY, audioEntry)
      }
    }
  }

}
