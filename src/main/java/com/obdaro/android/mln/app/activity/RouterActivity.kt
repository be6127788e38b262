/*
 * Entry point for every launch path. onCreate waits for loading and onboarding by forwarding its
 * own intent to them; otherwise it turns the link into a stack of intents, home first, and it
 * always finishes itself. IntentBuilder writes the extras that onCreate reads back, and
 * routeIntents is the shared rule that maps a link to screens.
 */
package com.obdaro.android.mln.app.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obdaro.android.mln.app.onboarding.OnboardingActivity
import com.obdaro.android.mln.application.CrossSubscribableActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import org.threeten.bp.Instant
import timber.log.Timber
import java.net.URI

/**
 * Every way into the app (the launcher's hand-off, deep links, notifications) comes through here:
 * it waits for loading, then (past onboarding on a first run) opens home, or the screen of the MlnUri it was
 * given above home.
 */
class RouterActivity : AppCompatActivity() {

    companion object {
        const val SOURCE_APP = "App"
        private const val EXTRA_SOURCE = "RouterActivity.EXTRA_SOURCE"
        private const val EXTRA_FALLBACK_URL = "RouterActivity.EXTRA_FALLBACK_URL"
        private const val EXTRA_SCREEN_TYPE = "RouterActivity.EXTRA_SCREEN_TYPE"
        private const val EXTRA_AUTO_PLAY = "RouterActivity.EXTRA_AUTO_PLAY"
        private const val EXTRA_RESUME = "RouterActivity.EXTRA_RESUME"
        private const val EXTRA_CREATED = "RouterActivity.EXTRA_CREATED"

        /** The intents that open [uri]'s screen, home beneath it; home alone for no or an unknown link. */
        @JvmStatic
        fun routeIntents(context: Context, uri: String?, screenType: ClickAction.ScreenType?, fallbackUrl: String?,
                         autoPlay: Boolean): List<Intent> {
            val home = MlnUriIntents.forHome(context)
            val mlnUri = uri?.let { MlnUris.tryParseUri(it).orNull() } ?: return listOf(home)
            // depth is the number of path elements. The branches below are tried in order, and &&
            // binds tighter than ||.
            val depth = MlnUris.getPathElements(URI.create(mlnUri.asStringUrl())).size
            // E.g. with no screen type: a nav URI with depth 2 opens its category and with depth 3
            // a subcategory. A jump URI with depth below 5 opens a subcategory, and with 5 or more
            // an article. Any other URI deeper than 1 opens an article; otherwise the result is
            // home only. A given screen type overrides all of these.
            val target = when {
                screenType != null -> MlnUriIntents.forScreen(context, screenType, mlnUri, fallbackUrl, autoPlay)
                mlnUri is MlnNavUri && depth == 2 -> MlnUriIntents.forCategory(context, mlnUri)
                mlnUri is MlnNavUri && depth == 3 || mlnUri is MlnJumpUri && depth < 5 ->
                    MlnUriIntents.forSubcategory(context, mlnUri)
                depth > 1 -> MlnUriIntents.forArticle(context, mlnUri, autoPlay)
                else -> null
            }
            return listOfNotNull(home, target)
        }
    }

    /** Describes a trip through the router; [created] is when the trip began. */
    class IntentBuilder(private val created: Instant) {
        private var uri: String? = null
        private var source: String? = null
        private var fallbackUrl: String? = null
        private var screenType: String? = null
        private var crossSubscribeId: String? = null
        private var autoPlay = false
        private var resume = false

        /**
         * Each call resets every field it takes, so a later setUri(uri, source) clears an earlier
         * fallback URL, screen type, cross-subscribe id and auto play.
         */
        fun setUri(uri: String?, source: String?, fallbackUrl: String? = null, screenType: String? = null,
                   crossSubscribeId: String? = null, autoPlay: Boolean? = null) = apply {
            this.uri = uri
            this.source = source
            this.fallbackUrl = fallbackUrl
            this.screenType = screenType
            this.crossSubscribeId = crossSubscribeId
            this.autoPlay = autoPlay ?: false
        }

        fun setUri(uri: Uri?, source: String?) = setUri(uri?.toString(), source)

        /** Only bring the app back to where it was, when it is running. */
        fun resumeApp(resume: Boolean) = apply { this.resume = resume }

        /**
         * A null uri leaves the data unset; created goes in as epoch milliseconds.
         */
        fun createIntent(context: Context): Intent = Intent(context, RouterActivity::class.java)
                .setData(uri?.let { Uri.parse(it) })
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_FALLBACK_URL, fallbackUrl)
                .putExtra(EXTRA_SCREEN_TYPE, screenType)
                .putExtra(CrossSubscribableActivity.EXTRA_CROSS_SUBSCRIBE_ID, crossSubscribeId)
                .putExtra(EXTRA_AUTO_PLAY, autoPlay)
                .putExtra(EXTRA_RESUME, resume)
                .putExtra(EXTRA_CREATED, created.toEpochMilli())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forwarding a copy keeps the original data and extras, so the loading or onboarding
        // screen receives the same link.
        if (!MobileLocalNews.isLoadingComplete()) {
            startActivity(Intent(intent).setClass(this, AppLoadingActivity::class.java))
        } else if (!Persistence.hasShownOnboarding(MobileLocalNews.getSharedPreferences(this))) {
            startActivity(Intent(intent).setClass(this, OnboardingActivity::class.java))
        } else if (!(intent.getBooleanExtra(EXTRA_RESUME, false) && !isTaskRoot)) {
            Timber.d("Routing %s from %s", intent.data, intent.getStringExtra(EXTRA_SOURCE))
            val intents = routeIntents(this, intent.data?.toString(),
                    ClickAction.ScreenType.parse(intent.getStringExtra(EXTRA_SCREEN_TYPE)),
                    intent.getStringExtra(EXTRA_FALLBACK_URL), intent.getBooleanExtra(EXTRA_AUTO_PLAY, false))
            // The cross-subscribe id goes to the last intent: the target screen, or home when home
            // stands alone.
            intents.last().putExtra(CrossSubscribableActivity.EXTRA_CROSS_SUBSCRIBE_ID,
                    intent.getStringExtra(CrossSubscribableActivity.EXTRA_CROSS_SUBSCRIBE_ID))
            // CLEAR_TOP on home removes screens above an existing home instead of stacking another
            // one.
            intents.first().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            MlnUriIntents.launchIntents(this, *intents.toTypedArray())
        }
        // Finished on every path, since the router shows nothing itself.
        finish()
    }
}
