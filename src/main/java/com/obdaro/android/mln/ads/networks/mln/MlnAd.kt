/*
 * Models four kinds of Mln ad as a sealed hierarchy, each subclass fixing its MlnAdType and
 * sharing impression and click handling through the base class. A caller reports display with
 * onImpression and a tap with the subclass onClick, which routes to onInteraction; that sends a
 * click through the ad's tracker, then opens the url in the first activity resolving an
 * ACTION_VIEW intent.
 */
package com.obdaro.android.mln.ads.networks.mln

import android.content.Context
import android.content.Intent
import android.net.Uri

import timber.log.Timber

sealed class MlnAd(val type: MlnAdType) {

    /**
     * Built from the type id and the ad id, giving "Mln/<type id>/<ad id>".
     */
    val debugId: String
        get() = "Mln/${type.id}/$id"

    fun onImpression() {
        tracker.sendImpression()
    }

    protected fun onInteraction(context: Context, launchUrl: String?) {
        // The click is sent before the url is checked, so a null url or no matching activity still
        // counts as a click.
        tracker.sendClick()
        launchUrl?.also { url ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val info = context.packageManager.queryIntentActivities(intent, 0)
            info.getOrNull(0)?.also {
                // The intent is pinned to the first resolved activity's class, so startActivity
                // targets that component explicitly; if none resolves, nothing launches.
                intent.setClassName(
                    it.activityInfo.packageName,
                    it.activityInfo.name
                )
                Timber.d("Launching MlnAd Interaction for url %s", url)
                context.startActivity(intent)
            } ?: Timber.d("Unable to find activity that handles web view intents")

        } ?: Timber.d("Ignoring interaction for null url")
    }

    abstract val id: String

    protected abstract val tracker: MlnAdTracker

    data class Open(
        override val id: String,
        override val tracker: MlnAdTracker,
        private val clickUrl: String,
        val callToAction: String,
        val imageUrl: String
    ) : MlnAd(MlnAdType.MOBILE_OPEN) {
        fun onClick(context: Context) {
            onInteraction(context, clickUrl)
        }
    }

    data class Box(
        override val id: String,
        override val tracker: MlnAdTracker,
        private val clickUrl: String,
        val imageUrl: String
    ) : MlnAd(MlnAdType.MOBILE_FRONT_BOX) {
        fun onClick(context: Context) {
            onInteraction(context, clickUrl)
        }
    }

    data class Feed(
        override val id: String,
        override val tracker: MlnAdTracker,
        private val clickUrl: String,
        val title: String,
        val content: String,
        val imageUrl: String
    ) : MlnAd(MlnAdType.FEED) {
        fun onClick(context: Context) {
            onInteraction(context, clickUrl)
        }
    }

    /**
     * Banner's type comes from isFront: true gives MOBILE_FRONT_BANNER, false gives RETINA_BANNER.
     */
    data class Banner(
        override val id: String,
        override val tracker: MlnAdTracker,
        private val clickUrl: String?,
        val htmlContent: String,
        private val isFront: Boolean
    ) : MlnAd(if (isFront) MlnAdType.MOBILE_FRONT_BANNER else MlnAdType.RETINA_BANNER) {
        fun onClick(context: Context, interactionUrl: String) {
            // The ad's own clickUrl wins; the caller's interactionUrl is used only when clickUrl
            // is null.
            onInteraction(context, clickUrl ?: interactionUrl)
        }
    }


}
