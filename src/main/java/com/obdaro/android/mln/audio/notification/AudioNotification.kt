/*
 * Builds and refreshes the media-style notification for audio playback, acting as the view of an
 * AudioNotificationPresenter driven by a MediaSessionInteractor. The presenter pushes state
 * through setters for actions, metadata, position, loading and foreground, and most of these only
 * store fields. updateNotification or setForeground then builds a Notification from those fields
 * and hands it to the Listener. Button taps and dismissals come back as broadcasts through
 * AudioNotificationReceiver and are routed to the presenter. Large icons load asynchronously and
 * trigger a rebuild when they arrive.
 */
package com.obdaro.android.mln.audio.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.media.session.MediaSessionCompat
import android.util.SparseArray

import androidx.annotation.ColorInt
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.Action
import androidx.media.app.NotificationCompat.MediaStyle

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.activity.RouterActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.MediaSessionInteractor
import com.obdaro.android.mln.content.navigation.NotificationIds
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.kotlin.extensions.dp
import com.ixrotor.android.mln.views.picasso.PicassoCachingTarget

import timber.log.Timber

class AudioNotification(
  private val context: Context,
  token: MediaSessionCompat.Token,
  @ColorInt private val color: Int,
  private val listener: Listener
) : AudioNotificationPresenter.View, PicassoCachingTarget.Listener, AudioNotificationReceiver.Listener {
  /**
   * The large icon is requested at 192dp by 192dp, and the loaded bitmap comes back through
   * onImageUpdate.
   */
  private val largeIconTarget = PicassoCachingTarget(this, context.dp(192), context.dp(192))
  private val intentCache = IntentCache(context)
  private val style: MediaStyle
  private val presenter: AudioNotificationPresenter
  /**
   * The receiver listens for the action string of every Actions entry, so it hears each button and
   * the delete intent.
   */
  private val receiver = AudioNotificationReceiver(this, Actions.values().map { it.actionName })
  private val channelId = context.getString(R.string.audio_notification_channel_id)

  /**
   * Cleared and refilled by each setActions call, then copied into every built notification.
   */
  private var actions: MutableList<Action> = ArrayList()

  private var isForeground = false
  private var chronometerBase: Long = 0
  private var title: String? = null
  private var loadingSubText: String? = null
  private var description: String? = null
  private var icon: Bitmap? = null
  /**
   * Starts as a relaunch intent with no URI, and setMetadata replaces it.
   */
  private var contentIntent: PendingIntent = createContentIntent()

  interface Listener {
    fun onUpdateNotification(notification: Notification)
    fun onRemoveNotification(stopForeground: Boolean)
    fun onForegroundChanged(notification: Notification, foreground: Boolean)
  }

  init {
    style = MediaStyle()
      .setMediaSession(token)
      .setShowCancelButton(true)
      .setCancelButtonIntent(intentCache[Actions.CLOSE])

    presenter = AudioNotificationPresenter(
      MediaSessionInteractor.Impl(context, token)
    ).apply { 
      attach(this@AudioNotification) 
    }
  }

  val isShowing get() = presenter.showing

  fun show() {
    presenter.showing = true
  }

  fun release() {
    presenter.showing = false
    presenter.detach()
  }

  override fun setReceiverEnabled(enable: Boolean) {
    if (enable) receiver.connect(context) else receiver.disconnect(context)
  }

  /**
   * Only stores the subtext, which shows up at the next build.
   */
  override fun setLoading(isLoading: Boolean) {
    loadingSubText = if (isLoading) "Loading..." else null
  }

  /**
   * The compact view shows the play/pause button, whose index depends on whether PREVIOUS comes
   * first. For example, hasPrevious=true, isPlaying=false and hasNext=true give [PREVIOUS, PLAY,
   * NEXT], with index 1 (PLAY) in compact view.
   */
  override fun setActions(hasPrevious: Boolean, hasNext: Boolean, isPlaying: Boolean) {
    actions.clear()

    if (hasPrevious) {
      intentCache.addAction(Actions.PREVIOUS, actions)
      style.setShowActionsInCompactView(1)
    } else {
      style.setShowActionsInCompactView(0)
    }

    if (isPlaying) {
      intentCache.addAction(Actions.PAUSE, actions)
    } else {
      intentCache.addAction(Actions.PLAY, actions)
    }

    if (hasNext) {
      intentCache.addAction(Actions.NEXT, actions)
    }
  }

  override fun setMetadata(icon: String?, title: String?, description: String?, navUri: MlnUri?) {
    this.icon = largeIconTarget.getImage(icon)
    this.title = title
    this.description = description
    this.contentIntent = createContentIntent(navUri)
  }

  /**
   * A null position gives base 0, which buildNotification treats as no chronometer. A position of
   * 30000 gives a base 30 s before now, so the chronometer reads 0:30 and keeps counting.
   */
  override fun setPosition(position: Long?) {
    // chronometer base: the moment playback would have started
    this.chronometerBase = position?.let { System.currentTimeMillis() - it } ?: 0
  }

  /**
   * In the foreground the notification is ongoing and the cancel button is hidden. Outside the
   * foreground the cancel button is shown.
   */
  override fun setForeground(foreground: Boolean) {
    isForeground = foreground
    style.setShowCancelButton(foreground.not())
    val notification = buildNotification()
    listener.onForegroundChanged(notification, foreground)
  }

  override fun updateNotification() {
    val notification = buildNotification()
    listener.onUpdateNotification(notification)
  }

  /**
   * Cancels any pending large-icon load before asking the listener to remove the notification.
   */
  override fun clearNotification(stopForeground: Boolean) {
    largeIconTarget.cancel()
    listener.onRemoveNotification(stopForeground)
  }

  override fun onImageUpdate(uri: String?, bitmap: Bitmap?) {
    icon = bitmap
    updateNotification()
  }

  /**
   * PLAY and PAUSE both go to playPause, CLOSE hides the notification through the presenter, and
   * unknown names are only logged.
   */
  override fun onAction(name: String) {
    when (Actions.fromActionName(name)) {
      null -> Timber.w("Received unexpected action $name")
      Actions.PREVIOUS -> presenter.previous()
      Actions.PLAY -> presenter.playPause()
      Actions.PAUSE -> presenter.playPause()
      Actions.NEXT -> presenter.next()
      Actions.CLOSE -> presenter.showing = false
    }
  }

  /**
   * The request code is fixed and FLAG_CANCEL_CURRENT is used, so each call cancels the previous
   * PendingIntent, and the notification must be rebuilt to carry the new one. With a URI the
   * router opens it; without one it resumes the app.
   */
  private fun createContentIntent(url: MlnUri? = null) =
    PendingIntent.getActivity(
      context,
      NotificationIds.AUDIO_NOTIFICATION.getId(R.id.pi_media_relaunch),
      RouterActivity.IntentBuilder(MobileLocalNews.getClock().instant()).apply {
        if (url != null) {
          setUri(url.asStringUrl(), "Audio Open", null, null, null, null)
        } else {
          resumeApp(true)
        }
      }.createIntent(context),
      PendingIntent.FLAG_CANCEL_CURRENT
    )

  /**
   * setUsesChronometer and setShowWhen are called twice, and the later calls based on
   * chronometerBase take effect. The subtext is set only while loading.
   */
  private fun buildNotification(): Notification =
    with(NotificationCompat.Builder(context, channelId)) {
      setSmallIcon(R.drawable.audio_notification_icon)
      setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
      setCategory(NotificationCompat.CATEGORY_TRANSPORT)
      setDeleteIntent(intentCache[Actions.CLOSE])
      setColor(this@AudioNotification.color)
      setUsesChronometer(false)
      setShowWhen(false)
      setContentIntent(contentIntent)
      setLargeIcon(icon)
      setContentText(description)
      setContentTitle(title)
      setOngoing(isForeground)
      setWhen(chronometerBase)
      setShowWhen(chronometerBase > 0)
      setUsesChronometer(chronometerBase > 0)
      loadingSubText?.let { setSubText(it) }
      actions.forEach { addAction(it) }
      setStyle(style)
      build()
    }

  /**
   * Creates one broadcast PendingIntent per Actions entry up front, keyed by requestCode. get uses
   * !! because every entry is filled here.
   */
  private class IntentCache(context: Context) {
    private val cache = SparseArray<PendingIntent>().apply {
      Actions.values().forEach { put(it.requestCode, it.getPending(context)) }
    }

    operator fun get(action: Actions) = cache[action.requestCode]!!

    fun addAction(action: Actions, list: MutableList<Action>) {
      // The button title is the enum constant's name, for example "PAUSE".
      list += Action(action.drawable, action.name, get(action))
    }
  }

  enum class Actions(val requestCode: Int, val drawable: Int) {
    PREVIOUS(R.id.pi_media_previous, R.drawable.ic_action_playback_prev),
    PLAY(R.id.pi_media_play, R.drawable.ic_action_playback_play),
    PAUSE(R.id.pi_media_pause, R.drawable.ic_action_playback_pause),
    NEXT(R.id.pi_media_next, R.drawable.ic_action_playback_next),
    CLOSE(R.id.pi_media_delete, 0);

    /**
     * The constant name is prefixed with the enum's canonical class name, and fromActionName maps
     * such a string back to the constant.
     */
    val actionName = "${javaClass.canonicalName}.$name"

    companion object {
      fun fromActionName(name: String) = values().find { it.actionName == name }
    }

    /**
     * The broadcast is limited to this app's package. The request code passes through
     * NotificationIds so that it is tied to the audio notification.
     */
    fun getPending(context: Context): PendingIntent =
      PendingIntent.getBroadcast(
        context,
        NotificationIds.AUDIO_NOTIFICATION.getId(requestCode),
        Intent(actionName).setPackage(context.packageName),
        PendingIntent.FLAG_CANCEL_CURRENT
      )
  }
}
