/*
 * Builds the home screen in code around a coordinator layout and hands its content to a
 * HomeScreenFragment, which gets its presenter from getPresenter. The presenter is made on first
 * request and kept; it is fed by categories, push notifications, the front page ad and the screen
 * width.
 */
package com.obdaro.android.mln.app.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.fragment.AlertIconOptionsFragment
import com.obdaro.android.mln.app.fragment.HomeScreenFragment
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor
import com.obdaro.android.mln.app.presenter.HomeScreenPresenter
import com.obdaro.android.mln.application.AudioEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.google.android.material.appbar.AppBarLayout
import com.google.common.base.Optional

/**
 * The home screen: a toolbar with the alert bell, the home screen stream below it, the audio
 * dashboard and the banner ad. The stream's style comes from the setting HOMESCREEN_STYLE.
 */
class HomeScreenActivity : AudioEnabledActivity(), HomeScreenFragment.HomeScreenHost {
    private var presenter: HomeScreenPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup is skipped when the activity is already finishing or isExpiring is set.
        if (isFinishing || isExpiring) return
        setContentView(R.layout.activity_homescreen)

        val coordinator = findAdContainerView()
        // The toolbar layout is inflated straight into the coordinator through the themed
        // inflater, so it must be there before findViewById can find the toolbar.
        MobileLocalNews.getAppThemeTinter().inflater(this).inflate(R.layout.toolbar_layout, coordinator, true)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // The title is the "name" setting, or the app name when that setting is absent.
        toolbar.title = MobileLocalNews.getSettingRetriever().getSettingForKey("name").or(getString(R.string.app_name))
        setSupportActionBar(toolbar)
        // The fragment container is made on every create, not only the first, because restored
        // fragments reattach by its id. Its ScrollingViewBehavior makes the coordinator place and
        // scroll it against the app bar.
        coordinator.addView(FrameLayout(this).apply { id = R.id.fragment_container },
                CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .apply { behavior = AppBarLayout.ScrollingViewBehavior() })

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and adding them again would duplicate them. The alert options fragment
        // has no container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, HomeScreenFragment(), HomeScreenFragment.TAG)
                    .add(AlertIconOptionsFragment.newInstance(MlnJumpUri(SubcategoryType.PUSH)), AlertIconOptionsFragment.TAG)
                    .commit()
        }
        configureAdRequest(ContextId.FRONT_PAGE, AdTargeting.frontpage(MobileLocalNews.getDetectedLocation()))
    }

    override fun getAudioFrameId(): Int? = R.id.audio_dash_frame

    override fun findAdContainerView(): CoordinatorLayout = findViewById(R.id.coordinator_layout)

    /**
     * The width test is true when the smallest screen width is 600dp or more. An unset
     * HOMESCREEN_STYLE passes null.
     */
    override fun getPresenter(): HomeScreenPresenter = presenter ?: HomeScreenPresenter(
            MobileLocalNews.getContentRetriever().categories,
            PushNotificationInteractor.Impl(MobileLocalNews.getPushModule().getNotificationObservable()),
            Optional.fromNullable(MobileLocalNews.getAdModule().frontPageAd),
            true,
            MobileLocalNews.getSettingRetriever().getSettingForKey("HOMESCREEN_STYLE").orNull(),
            resources.configuration.smallestScreenWidthDp >= 600,
            this
    ).also { presenter = it }

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, HomeScreenActivity::class.java)
    }
}
