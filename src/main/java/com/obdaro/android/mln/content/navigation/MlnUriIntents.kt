/*
 * Maps an MlnUri, and the screen to show it on, to the intent for that activity. It also builds
 * share choosers and starts several intents together. Every method is static on a stateless
 * object, and category and subcategory both open the category viewer, which picks its tab from the
 * uri.
 */
package com.obdaro.android.mln.content.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.obdaro.android.mln.app.activity.HomeScreenActivity
import com.obdaro.android.mln.app.ui.stream.gallery.activities.GalleryActivity
import com.obdaro.android.mln.app.ui.stream.gallery.activities.ImageViewerActivity
import com.obdaro.android.mln.app.ui.stream.video.activities.VideoStreamActivity
import com.obdaro.android.mln.articles.web.ArticleStreamActivity
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.video.FullscreenVideoViewerActivity
import com.obdaro.mlndata.content.impl.ClickAction.ScreenType
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri

/** The intents that open the app's screens for an MlnUri. */
object MlnUriIntents {

    /** The screen a click action names; without one, the fallback web page, else the subcategory. */
    @JvmStatic
    @JvmOverloads
    fun forScreen(context: Context, screenType: ScreenType?, contentUri: MlnUri, fallbackUrl: String?,
                  shouldAutoPlay: Boolean = false): Intent = when (screenType) {
        ScreenType.IMAGE_VIEWER -> forImageViewer(context, contentUri)
        ScreenType.IMAGE_GALLERY -> GalleryActivity.newIntent(context, contentUri)
        ScreenType.VIDEO_VIEWER -> FullscreenVideoViewerActivity.newIntent(context, contentUri)
        // shouldAutoPlay reaches only the video gallery and article screens.
        ScreenType.VIDEO_GALLERY -> VideoStreamActivity.newIntent(context, contentUri, shouldAutoPlay)
        ScreenType.ARTICLE_VIEWER -> forArticle(context, contentUri, shouldAutoPlay)
        ScreenType.SUBCATEGORY_VIEWER -> forSubcategory(context, contentUri)
        // With no screen type, a fallback URL opens as a plain view intent for whatever app
        // handles it; without one, the category viewer opens on the uri's subcategory.
        null -> fallbackUrl?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) } ?: forSubcategory(context, contentUri)
    }

    @JvmStatic
    fun forHome(context: Context): Intent = HomeScreenActivity.newIntent(context)

    @JvmStatic
    fun forCategory(context: Context, uri: MlnUri): Intent = ViewCategoryActivity.newIntent(context, uri)

    /**
     * The same intent as forCategory; the viewer itself selects the tab the uri names.
     */
    @JvmStatic
    fun forSubcategory(context: Context, uri: MlnUri): Intent = ViewCategoryActivity.newIntent(context, uri)

    @JvmStatic
    fun forArticle(context: Context, uri: MlnUri, shouldAutoPlay: Boolean): Intent =
            ArticleStreamActivity.newIntent(context, uri, shouldAutoPlay)

    @JvmStatic
    fun forImageViewer(context: Context, uri: MlnUri): Intent = ImageViewerActivity.newIntent(context, uri)

    /** A chooser sharing the title and link, and the image when one is given; the share is recorded. */
    @JvmStatic
    @JvmOverloads
    fun shareIntent(context: Context, share: Shareable.Share, image: Uri? = null): Intent {
        // The share is recorded when the intent is built, before the user picks a target or
        // cancels.
        MLNSession.getExistingInstance(context).run { recordEvent(eventFactory.createShareEvent(share)) }
        val send = Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_SUBJECT, share.title)
                .putExtra(Intent.EXTRA_TEXT, listOfNotNull(share.title, share.link).joinToString("\n"))
        if (image != null) {
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            send.type = "text/plain"
        }
        // A null title leaves the chooser's default heading.
        return Intent.createChooser(send, null)
    }

    /** Starts the intents as one back stack, the last on top. */
    @JvmStatic
    fun launchIntents(context: Context, vararg intents: Intent) {
        context.startActivities(arrayOf(*intents))
    }
}
