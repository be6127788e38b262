/*
 * Shows a video stream for an MlnUri passed in the launch Intent and hands player navigation
 * (next, previous, returnToStream, autoPlay, back) to a VideoStreamFragment. onCreate sets up the
 * toolbar, reads the extras and looks up a Subcategory from the URI's filters. Only when one is
 * found does it create a FullscreenManager, attach the fragment and configure ad targeting;
 * otherwise the activity finishes. The manager is returned from getSystemService and follows the
 * lifecycle: restarted in onStart, stopped in onStop, cleared and dropped in onDestroy.
 */
package com.obdaro.android.mln.app.ui.stream.video.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.ui.stream.video.fragments.VideoStreamFragment
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.AudioEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.categoryviewer.FullscreenManager
import com.obdaro.android.mln.categoryviewer.FullscreenManagerService
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class VideoStreamActivity : AudioEnabledActivity(), PlayerActivity {
    companion object {
        private val TAG = VideoStreamActivity::class.java.simpleName
        /**
         * Keys are prefixed with the class's simple name, giving for example
         * "VideoStreamActivity.EXTRA_TARGET_URI".
         */
        private val EXTRA_TARGET_URI = "$TAG.EXTRA_TARGET_URI"
        private val EXTRA_PLAY_FIRST_VIDEO_OVERRIDE = "$TAG.EXTRA_PLAY_FIRST_VIDEO_OVERRIDE"

        /**
         * @return an {@link Intent} to launch the VideoStream Experience for the given {@param uri}
         */
        @kotlin.jvm.JvmStatic
        fun newIntent(context: Context, uri: MlnUri, playFirstVideoOverride: Boolean): Intent {
            return Intent(context, VideoStreamActivity::class.java).apply {
                // onCreate reads this back with getSerializable, so the uri goes in as a
                // Serializable extra.
                putExtra(EXTRA_TARGET_URI, uri)
                putExtra(EXTRA_PLAY_FIRST_VIDEO_OVERRIDE, playFirstVideoOverride)
            }
        }

    }

    override fun getAudioFrameId(): Int? = R.id.audio_dash_frame

    /**
     * streamFrag is lateinit, so reading this before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    override val autoPlay get() = streamFrag.autoPlay

    override fun returnToStream(fragTag: String) {
        streamFrag.returnToStream(fragTag)
    }

    override fun next() {
        streamFrag.next()
    }

    override fun previous() {
        streamFrag.previous()
    }

    lateinit var streamFrag: VideoStreamFragment
    lateinit var toolbar: Toolbar
    private val STREAM_TAG = "stream"
    private var subcategory: Subcategory? = null
    private var fullscreenManager: FullscreenManager? = null

    /**
     * Requests for FullscreenManagerService.Util.SERVICE_NAME get the manager only while one
     * exists; every other name, and that name before setup or after onDestroy, goes to the
     * superclass.
     */
    override fun getSystemService(name: String): Any? {
        fullscreenManager?.apply {
            if(FullscreenManagerService.Util.SERVICE_NAME.equals(name)) return this
        }
        return super.getSystemService(name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_stream)
        val toolbarStub: ViewStub = findViewById(R.id.toolbar_stub)
        toolbarStub.inflate()
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        val titleView = toolbar.findViewById(R.id._title) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${toolbar.resources.getResourceEntryName(R.id._title)} and type ${TextView::class.java.simpleName}")
        titleView.text = getString(R.string.video_stream_activity_title)
        // The title is shown in the custom _title TextView, so the toolbar's own title is blanked
        // to avoid drawing it twice.
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        AppThemeTinter.colorizeToolbar(toolbar, null, Color.WHITE, Color.WHITE, this)
        isDarkMode = true
        // A missing or non-MlnUri extra finishes the activity before any fragment or manager is
        // created.
        val mlnuri = intent.extras?.getSerializable(EXTRA_TARGET_URI) as? MlnUri
                ?: run {
                    finish()
                    return
                }
        // A missing flag defaults to false.
        val playFirstVideoOverride = intent.extras?.getBoolean(EXTRA_PLAY_FIRST_VIDEO_OVERRIDE)
                ?: false
        // After recreation the fragment restored under STREAM_TAG is reused, so its state
        // survives.
        streamFrag = supportFragmentManager.findFragmentByTag(STREAM_TAG) as? VideoStreamFragment
                ?: VideoStreamFragment.newInstance(mlnuri, playFirstVideoOverride)
        // Takes the first category whose filter returns true, then that category's first
        // subcategory matching subcategoryFilter. A null filter or no match leaves subcategory
        // null; "== true" treats a null result as no match.
        mlnuri.categoryFilter?.let {
            subcategory = MobileLocalNews.getContentRetriever().categories.firstOrNull { category -> it.call(category) == true }?.let { cat ->
                mlnuri.subcategoryFilter?.let {
                    return@let cat.subcategories.firstOrNull { sub -> it.call(sub) == true }
                }
            }
        }
        // Without a resolved subcategory the elvis branch finishes the activity, so no fragment,
        // manager or ad request is set up.
        subcategory?.let{
            fullscreenManager = FullscreenManager(this).apply {
                reset(it.id, false)
                setFullscreenUiFlags(it.id, true)
            }
            // On recreation the fragment manager restores the fragment itself, so the transaction
            // runs only on a fresh start.
            if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.container, streamFrag, STREAM_TAG).commit()
            configureAdRequest(
                    ContextId.CATEGORY,
                    AdTargeting.fromSubcategory(
                        it,
                        MobileLocalNews.getDetectedLocation()
                    )
            )
        } ?: finish()
    }

    override fun onStart() {
       super.onStart()
        // While isExpiring is true the fullscreen state is not restarted.
        if(!isExpiring) {
            fullscreenManager?.restart()
        }
    }

    override fun onStop() {
        super.onStop()
        fullscreenManager?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        fullscreenManager?.clear()
        fullscreenManager = null
    }

    override fun onBackPressed() {
        // The fragment returns true when it handled back itself; only otherwise does the default
        // close run.
        if (!streamFrag.backPressed()) {
            super.onBackPressed()
        }
    }

    override fun findAdContainerView(): CoordinatorLayout {
        return findViewById(R.id.coordinator_layout) as CoordinatorLayout
    }


}
