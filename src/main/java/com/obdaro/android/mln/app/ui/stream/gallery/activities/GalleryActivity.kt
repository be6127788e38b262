/*
 * Shows a photo gallery stream for one subcategory, named by an MlnUri carried in the launch
 * intent. newIntent puts the uri and a flag into the intent, and onCreate reads them back.
 * onCreate then finds a category and a subcategory using the uri's filters, and finishes at once
 * if no subcategory matches. Otherwise it attaches a GalleryStreamFragment on first creation and
 * sets ad targeting from that subcategory. The menu hands the share item's visibility and its
 * action to the fragment, which it looks up by container id.
 */
package com.obdaro.android.mln.app.ui.stream.gallery.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.ui.stream.gallery.fragments.GalleryStreamFragment
import com.obdaro.android.mln.application.AudioEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class GalleryActivity : AudioEnabledActivity() {

    companion object {
        private val TAG = GalleryActivity::class.java.simpleName
        private val EXTRA_FOR_SUBCAT = "$TAG.EXTRA_FOR_SUBCAT"
        private val EXTRA_TARGET_URI = "$TAG.EXTRA_TARGET_URI"

        /**
         * The uri is read back in onCreate with getSerializable and a safe cast. forSubcat is read
         * with getBoolean, which gives true only when the intent has no extras bundle; a bundle
         * without the key gives false.
         */
        @JvmStatic
        fun newIntent(context: Context, uri: MlnUri, forSubcat: Boolean = true): Intent {
            return Intent(context, GalleryActivity::class.java)
                    .putExtra(EXTRA_TARGET_URI, uri)
                    .putExtra(EXTRA_FOR_SUBCAT, forSubcat)
        }
    }

    private var subcategory: Subcategory? = null

    /**
     * Looked up on every access rather than cached, so it reflects the fragment currently in the
     * container. It is null if the container holds nothing or some other fragment type.
     */
    private val galleryFragment: GalleryStreamFragment? get() = supportFragmentManager.findFragmentById(R.id.gallery_stream_fragment) as? GalleryStreamFragment

    override fun getAudioFrameId(): Int? = R.id.audio_dash_frame
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // With no gallery fragment, the share item is hidden.
        menu.findItem(R.id.share)?.apply { isVisible = galleryFragment?.showShare() ?: false }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.image_gallery_menu, menu)
        AppThemeTinter.colorizeMenu(menu, Color.WHITE)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.share -> {
                galleryFragment?.launchShareNavigation()
            }
        }
        // super is still called after handling, so the home and share items are also passed on to
        // the base class.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops before inflating any layout when the base class has already marked this activity
        // as finishing or expiring.
        if (isFinishing || isExpiring) return
        setContentView(R.layout.activity_gallery)

        // The toolbar only exists after the stub is inflated. A missing or non-TextView title view
        // throws instead of failing silently.
        findViewById<ViewStub>(R.id.toolbar_stub).inflate().let {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            (toolbar.findViewById<View>(R.id._title) as? TextView
                    ?: throw IllegalStateException(
                            "Unable to find view with id ${toolbar.resources.getResourceEntryName(R.id._title)} and type ${TextView::class.java.simpleName}"
                    )).apply {
                // Clears the built-in toolbar title so that only the custom title view shows text.
                toolbar.title = ""
                text = getString(R.string.photo_category_title)
            }
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            AppThemeTinter.colorizeToolbar(
                toolbar,
                null,
                Color.WHITE,
                Color.WHITE,
                this
            )
        }
        isDarkMode = true

        val targetUri: MlnUri? = intent?.extras?.getSerializable(EXTRA_TARGET_URI) as? MlnUri
        val forSubCatParam: Boolean = intent?.extras?.getBoolean(EXTRA_FOR_SUBCAT) ?: true
        // Both filters must exist and match: first a category, then a subcategory inside it. Any
        // miss leaves subcategory null.
        if (targetUri != null && targetUri.categoryFilter != null) {
            val category = MobileLocalNews.getContentRetriever().categories.find {
                targetUri.categoryFilter?.call(it) == true
            }
            if (category != null && targetUri.subcategoryFilter != null) {
                subcategory = category.subcategories.find {
                    targetUri.subcategoryFilter?.call(it) == true
                }
            }
        }
        // Past this check, subcategory is non-null, which only happens when targetUri was
        // non-null. That is why the two !! below cannot throw.
        if (subcategory == null) { finish(); return }

        // Only on a fresh start; after recreation, the fragment manager restores the existing
        // fragment into the container.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            replace(R.id.gallery_stream_fragment, GalleryStreamFragment.newInstance(targetUri!!, forSubCatParam))
            commit()
        }

        configureAdRequest(
            ContextId.CATEGORY,
            AdTargeting.fromSubcategory(
                subcategory!!,
                MobileLocalNews.getDetectedLocation()
            )
        )
    }

    override fun findAdContainerView(): CoordinatorLayout = findViewById(R.id.coordinator_layout)
}
