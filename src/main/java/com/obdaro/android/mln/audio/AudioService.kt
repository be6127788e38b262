/*
 * Runs audio playback as an Android service that can be both started and bound, and owns a media
 * session, a notification, a Wi-Fi lock and a NoisyListener. Clients either bind through
 * Connection to get the media session token from TokenBinder, or send intents built by the
 * companion helpers, which onStartCommand turns into calls on SimpleMediaSession. The lateinit
 * fields are set in onCreate, so every other callback depends on it having run first. Notification
 * callbacks move the service into and out of the foreground. The service stops itself once no
 * client is bound and no notification is showing, and audio focus changes take or drop the Wi-Fi
 * lock and noisy listener together.
 */
package com.obdaro.android.mln.audio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.session.MediaButtonReceiver

import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.AudioEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.data.PlayableAudioEntry
import com.obdaro.android.mln.audio.notification.AudioNotification
import com.obdaro.android.mln.audio.players.AudioFocusPlayer
import com.obdaro.android.mln.audio.players.ExoAudioPlayer
import com.obdaro.android.mln.audio.players.PlaylistResolver
import com.obdaro.android.mln.content.navigation.NotificationIds
import com.obdaro.android.mln.web.signals.OpenAudio
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.uri.MlnUri
import com.google.common.collect.ImmutableList

import java.util.ArrayList


import rx.functions.Action1
import rx.lang.kotlin.filterNotNull

import timber.log.Timber

class AudioService : Service(), AudioNotification.Listener,
    AudioFocusPlayer.OnFocusChangeListener {
    /**
     * Static entry points for clients; each action and extra key is prefixed with the class's
     * simple name, and onStartCommand matches those exact strings.
     */
    companion object Control {
        private val TAG = AudioService::class.java.simpleName
        private val WIFI_LOCK_NAME = "$TAG.WIFI_LOCK_NAME"
        private val ACTION_SKIP_PREVIOUS = "$TAG.ACTION_SKIP_PREVIOUS"
        private val ACTION_SKIP_NEXT = "$TAG.ACTION_SKIP_NEXT"
        private val ACTION_PLAY = "$TAG.ACTION_PLAY"
        private val ACTION_PAUSE = "$TAG.ACTION_PAUSE"
        private val ACTION_PAUSE_PLAY = "$TAG.ACTION_PLAY_PAUSE"
        private val ACTION_STOP = "$TAG.ACTION_STOP"
        private val ACTION_NEW_PLAYLIST = "$TAG.ACTION_NEW_PLAYLIST"
        private val EXTRA_PLAYLIST = "$TAG.EXTRA_PLAYLIST"
        private val EXTRA_START_INDEX = "$TAG.EXTRA_START_INDEX"


        @JvmStatic
        fun bind(context: Context, serviceConnection: ServiceConnection) {
            // Flags of 0 leave out BIND_AUTO_CREATE, so binding does not create the service; the
            // connection is only made while the service is running because something has started
            // it.
            context.bindService(
                Intent(context, AudioService::class.java),
                serviceConnection,
                0
            )
        }

        @JvmStatic
        fun startAudio(context: Context, uri: MlnUri) {
            uri.articleFilter?.let {
                var category: Category? = null
                var subCategory: Subcategory? = null
                for (candidate in MobileLocalNews.getContentRetriever().getCategories()) {
                    if (uri.categoryFilter?.call(candidate) == true) {
                        category = candidate
                        break
                    }
                }
                // return@let leaves only the let block, so no content is requested when no
                // category matches.
                val foundCategory = category ?: return@let
                for (candidate in foundCategory.subcategories) {
                    if (uri.subcategoryFilter?.call(candidate) == true) {
                        subCategory = candidate
                        break
                    }
                }
                val subCat = subCategory
                subCat ?: return@let

                // filterNotNull drops null items, and toList emits a single list once the content
                // stream completes, so the callback runs once with every article.
                MobileLocalNews.getContentRetriever().getContent(subCat)
                    .filterNotNull()
                    .toList()
                    .subscribe(Action1 { articles ->
                        if (articles.isNotEmpty()) {
                            // The first article the filter accepts becomes the one to open; an
                            // empty list skips this whole block without any log.
                            val openAudio = articles.withIndex().firstOrNull {
                                uri.articleFilter!!.call(it.value) == true
                            }
                            if (openAudio == null) {
                                Timber.e("Unable to find article in list of articles")
                                return@Action1
                            }

                            // The intent carries the subcategory, the chosen article and a Guava
                            // immutable copy of the full article list.
                            val intent = OpenAudio(0)
                                .getIntent(
                                    context,
                                    subCat,
                                    openAudio.value,
                                    ImmutableList.copyOf(articles)
                                ).get()
                            // The safe cast yields null for any context that is not an
                            // AudioEnabledActivity, and startService also returns null when the
                            // service cannot be found, so both cases log the same error.
                            if ((context as? AudioEnabledActivity)?.startService(intent) == null) {
                                Timber.e(
                                    "attempted to start audio from:%s",
                                    context.javaClass.simpleName
                                )
                            }
                        }
                    }, Action1 { throwable: Throwable? ->
                        Timber.e(
                            throwable,
                            "Error attempting to get playlist for audio"
                        )
                    })
            }

        }

        @JvmStatic
        fun newPlaylistIntent(
            context: Context,
            entries: List<PlayableAudioEntry>,
            startIndex: Int
        ): Intent {

            val intent = Intent(context, AudioService::class.java)
            intent.action =
                ACTION_NEW_PLAYLIST
            intent.putParcelableArrayListExtra(
                EXTRA_PLAYLIST,
                ArrayList<PlayableAudioEntry>(entries)
            )
            intent.putExtra(
                EXTRA_START_INDEX,
                startIndex
            )
            return intent
        }

        @JvmStatic
        fun stopService(context: Context) {
            context.stopService(Intent(context, AudioService::class.java))
        }

        @JvmStatic
        fun skipToNext(context: Context) {
            sendAction(context, ACTION_SKIP_NEXT)
        }

        @JvmStatic
        fun skipToPrevious(context: Context) {
            sendAction(context, ACTION_SKIP_PREVIOUS)
        }

        @JvmStatic
        fun play(context: Context) {
            sendAction(context, ACTION_PLAY)
        }

        @JvmStatic
        fun pause(context: Context) {
            sendAction(context, ACTION_PAUSE)
        }

        @JvmStatic
        fun pausePlay(context: Context) {
            sendAction(context, ACTION_PAUSE_PLAY)
        }

        @JvmStatic
        fun stop(context: Context) {
            sendAction(context, ACTION_STOP)
        }

        /**
         * Uses startService rather than binding, so the service is created if needed and
         * onStartCommand dispatches the action.
         */
        private fun sendAction(context: Context, action: String) {
            val intent = Intent(context, AudioService::class.java)
            intent.action = action
            context.startService(intent)
        }
    }

    /**
     * Binder handed to bound clients; Connection reads the session token from it with a cast, so a
     * client only gets a token when it receives this type.
     */
    class TokenBinder(val mediaSessionToken: MediaSessionCompat.Token) : Binder()

    /**
     * Constructing a Connection issues the bind request, and isBound reads true from then on, even
     * before onServiceConnected runs.
     */
    class Connection(context: Context) : ServiceConnection {
        var token: MediaSessionCompat.Token? = null
            private set
        var isBound = true
            private set
        private var onToken: ((MediaSessionCompat.Token?) -> Unit)? = null

        /**
         * Setting a callback invokes it at once with the current token, so a listener set after
         * the connection still receives it; setting null invokes nothing.
         */
        fun setOnToken(callback: ((MediaSessionCompat.Token?) -> Unit)?) {
            onToken = callback
            callback?.invoke(token)
        }

        init {
            Timber.d("Requesting bind to audio service for context $context")
            Control.bind(context, this)
        }

        /**
         * The token and callback are cleared before unbinding, so the listener is not called after
         * release. A failed unbind, such as on a second release, is logged and swallowed, and the
         * connection still ends up marked unbound.
         */
        fun release(context: Context) {
            if (!isBound) {
                Timber.w("Detected an attempt to release an already unbound %s", Connection::class.java.simpleName)
            }
            token = null
            onToken = null
            try {
                context.unbindService(this)
            } catch (e: Throwable) {
                Timber.w(e, "Unable to unbind service due to %s", e.message)
            }
            isBound = false
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.d("Service is now disconnected")
            token = null
            onToken?.invoke(token)
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Any binder that is not a TokenBinder gives a null token, which is passed to the
            // listener like a disconnect.
            token = (service as? TokenBinder)?.mediaSessionToken
            Timber.d("Service is connected with token $token")
            onToken?.invoke(token)
        }

    }

    private lateinit var audioManager: AudioManager
    private lateinit var mediaSession: SimpleMediaSession
    private lateinit var wifiLock: WifiManager.WifiLock
    private lateinit var notification: AudioNotification
    private lateinit var notificationManager: NotificationManagerCompat
    /**
     * True between onBind and onUnbind; onRemoveNotification reads it to decide whether dismissing
     * the notification should stop the service.
     */
    private var isServiceBound = false
    private var noisyListener: NoisyListener = NoisyListener()

    /**
     * Reads the token through the lateinit session, so it must not be used before onCreate.
     */
    private val mediaSessionToken: MediaSessionCompat.Token
        get() {
            return mediaSession.mediaSession.sessionToken
        }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // handleIntent returns the key event and forwards it to the session when the intent is a
        // media button intent, and returns null otherwise, so only non-button intents reach the
        // action dispatch.
        val keyEvent = MediaButtonReceiver.handleIntent(mediaSession.mediaSession, intent)
        when {
            keyEvent != null -> Timber.d(
                "Handling media button event with keycode %s",
                keyEvent
            )
            else -> {
                Timber.d("onStartCommand[isServiceBound = %s] - action is %s", isServiceBound, intent?.action)
                when {
                    intent?.action == ACTION_SKIP_PREVIOUS -> {
                        mediaSession.skip(false)
                    }
                    intent?.action == ACTION_SKIP_NEXT -> {
                        mediaSession.skip(true)
                    }
                    intent?.action == ACTION_PLAY -> {
                        mediaSession.play()
                    }
                    intent?.action == ACTION_PAUSE -> {
                        mediaSession.pause()
                    }
                    intent?.action == ACTION_PAUSE_PLAY -> {
                        mediaSession.playPause()
                    }
                    intent?.action == ACTION_STOP -> {
                        mediaSession.stop()
                    }
                    intent?.action == ACTION_NEW_PLAYLIST -> {
                        // A missing playlist extra comes back as null and startPlaylist treats it
                        // as an empty list; a missing index defaults to 0.
                        startPlaylist(
                            intent.getParcelableArrayListExtra(
                                EXTRA_PLAYLIST
                            ),
                            intent.getIntExtra(
                                EXTRA_START_INDEX,
                                0
                            )
                        )
                    }
                    else -> {
                        Timber.w(
                            "Ignoring unknown intent action %s",
                            intent?.action
                        )
                    }
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        audioManager = this.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // ExoAudioPlayer does the playback, AudioFocusPlayer wraps it and reports focus changes
        // back to this service, and SimpleMediaSession drives that wrapped player.
        mediaSession = SimpleMediaSession(this,
            AudioFocusPlayer(audioManager,
                ExoAudioPlayer(
                    this, PlaylistResolver.Impl(
                        MobileLocalNews.getNetworkService()
                    )
                ),
                this))

        notificationManager = NotificationManagerCompat.from(this)
        // Notification channels only exist from API 26. The channel has no sound and no vibration,
        // so repeated notification updates stay silent; creating a channel that already exists has
        // no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(
                    NotificationChannel(
                        getString(R.string.audio_notification_channel_id),
                        getString(R.string.audio_notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT
                    ).apply {
                        setSound(null, null)
                        enableVibration(false)
                    })
        }
        // The accent colour comes from the app theme tinter when there is one, otherwise from
        // R.color.color_tint.
        notification = AudioNotification(this,
            mediaSessionToken,
            MobileLocalNews.getAppThemeTinter()?.color ?: ContextCompat.getColor(this, R.color.color_tint),
            this)
        // The lock is only created here; it is acquired and released in onFocusChanged as audio
        // focus comes and goes.
        wifiLock =
            (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
                .createWifiLock(WIFI_LOCK_NAME)
        Timber.i("AudioService created")
    }

    /**
     * Releases anything the focus callbacks may still hold, then removes the notification both as
     * the foreground notification and as a plain one under the same id.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.i("Removing any remaining notifications due to the destroy")
        if (wifiLock.isHeld) {
            Timber.w("WifiLock was held at service onDestroy (possible leak?)")
            wifiLock.release()
        }
        if (noisyListener.isRegistered) {
            noisyListener.unregister(this)
        }
        mediaSession.release()
        notification.release()
        stopForeground(true)
        notificationManager.cancel(
            NotificationIds.AUDIO_NOTIFICATION.getId()
        )
        Timber.i("Audio service is now destroyed")
    }

    override fun onBind(intent: Intent?): IBinder? {
        Timber.d("AudioService.onBind(%s)", intent)
        isServiceBound = true
        return TokenBinder(mediaSessionToken)
    }

    /**
     * When no notification is showing, the last unbinding client also stops the service. Returning
     * false means onRebind is not requested for later binds.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        isServiceBound = false
        when {
            notification.isShowing -> Timber.d("Unbinding client but notification is still showing")
            else -> {
                Timber.i("Unbinding client with no notification showing, will stop service")
                stopSelf()
            }
        }
        return false
    }

    /**
     * Leaving the foreground with stopForeground(false) keeps the notification, and posting it
     * again under the same id leaves it showing as an ordinary notification.
     */
    override fun onForegroundChanged(notification: Notification, foreground: Boolean) {
        if (foreground) {
            Timber.d("Starting foreground notification")
            startForeground(
                NotificationIds.AUDIO_NOTIFICATION.getId(),
                notification
            )
        } else {
            Timber.d("Stopping foreground notification")
            stopForeground(false)
            notificationManager.notify(
                NotificationIds.AUDIO_NOTIFICATION.getId(),
                notification
            )
        }
    }

    override fun onUpdateNotification(notification: Notification) {
        notificationManager.notify(
            NotificationIds.AUDIO_NOTIFICATION.getId(),
            notification
        )
    }

    /**
     * Removes the notification through the foreground path or by cancelling its id, depending on
     * the listener's flag. The service stops only when no client is bound; a bound client keeps it
     * alive until it unbinds.
     */
    override fun onRemoveNotification(stopForeground: Boolean) {
        Timber.d("Removing notification")
        if (stopForeground) {
            stopForeground(true)
        } else {
            notificationManager.cancel(
                NotificationIds.AUDIO_NOTIFICATION.getId()
            )
        }
        when {
            !isServiceBound -> {
                Timber.i("Stopping service because notification was dismissed while no clients were bound")
                stopSelf()
            }
        }
    }

    /**
     * Gaining focus takes the Wi-Fi lock and registers the noisy listener, and losing it undoes
     * both. Wi-Fi locks are reference counted by default, so gains and losses must stay paired.
     */
    override fun onFocusChanged(hasFocus: Boolean) {
        if(hasFocus) {
            Timber.d("Acquiring WiFi lock because audio focus is gained")
            wifiLock.acquire()
            noisyListener.register(this)
        } else {
            Timber.d("Releasing WiFi lock because audio focus is no longer held")
            wifiLock.release()
            noisyListener.unregister(this)
        }
    }

    /**
     * Stops the session outright rather than pausing it.
     */
    override fun onFocusLost() {
        Timber.d("Stopping media session because audio focus was lost while playing")
        mediaSession.stop()
    }

    /**
     * A null entry list becomes an empty list and a null index becomes 0. The playlist is loaded
     * before play is called, and the notification is shown only if it is not already showing.
     */
    private fun startPlaylist(entries: List<PlayableAudioEntry>?, index: Int?) {
        mediaSession.load(
            entries ?: emptyList(),
            index ?: 0
        )
        mediaSession.play()
        if (!notification.isShowing) {
            notification.show()
        }
    }

}
