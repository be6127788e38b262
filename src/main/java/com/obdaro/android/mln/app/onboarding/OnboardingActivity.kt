/*
 * Runs the first-launch pages and then hands off to the router. onCreate decides which pages
 * apply, in the Page enum's order, and feeds them to a ViewPager. Pages move forward through
 * continueOnboarding or skipPush, and save their choices through the set*Update methods. Stepping
 * past the last page, or having no pages at all, calls finishOnboarding. That method lets every
 * registered CommitListener commit, records onboarding as shown, and restarts RouterActivity with
 * the launching intent. Location permission is asked for the pages through the
 * PermissionInteractor methods.
 */
package com.obdaro.android.mln.app.onboarding

import android.content.Intent
import android.location.Location
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obdaro.android.mln.app.activity.RouterActivity
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.app.onboarding.compliance.OnboardingCcpaFragment
import com.obdaro.android.mln.app.onboarding.interactor.PermissionInteractor
import com.obdaro.android.mln.app.onboarding.interactor.PermissionState
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.application.permission.LocationPermissionActivity
import com.obdaro.android.mln.application.permission.PermissionManager.Permission
import com.obdaro.android.mln.application.permission.PermissionManager.OnPermissionStatusListener
import com.obdaro.android.mln.databinding.ActivityOnboardingBinding
import com.obdaro.mlndata.channels.weather.WeatherContentChannel

/**
 * The first run's pages, each shown when it applies: the CCPA welcome, the push prompt, topic selection and the
 * weather location. Past the last page the pages commit their choices and the router is opened again (home).
 */
class OnboardingActivity : LocationPermissionActivity(), PermissionInteractor, OnPermissionStatusListener {

    /** A page that hands over its choices when onboarding ends. */
    interface CommitListener {
        fun onCommitChanges(onboarding: OnboardingActivity)
    }

    /**
     * The declaration order is the page order, and skipPush relies on it when it compares pages
     * with >.
     */
    private enum class Page { CCPA, PUSH, TOPICS, WEATHER }

    private val prefs get() = MobileLocalNews.getSharedPreferences(this)
    /**
     * A LinkedHashSet commits listeners in the order they were added, and a page that registers
     * twice still commits once.
     */
    private val listeners = LinkedHashSet<CommitListener>()
    private var pages = listOf<Page>()
    private lateinit var pager: ViewPager
    private var permissionReceiver: PermissionInteractor.Receiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The rest of onCreate is skipped when isExpiring is true, so no pages or pager are set up
        // in that case.
        if (isExpiring) return
        val binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val push = MobileLocalNews.getPushModule()
        val weather = MobileLocalNews.getWeatherModule()
        val ccpa = MobileLocalNews.getComplianceModule().ccpaConfig
        // Each takeIf gives null when its condition fails, and listOfNotNull drops those. Example:
        // push supported, only the main topic, a default weather channel gives [PUSH, WEATHER].
        pages = listOfNotNull(
                Page.CCPA.takeIf { ccpa.isLive && ccpa.shouldShowWarmWelcome && !Persistence.hasShownCcpa(prefs) },
                Page.PUSH.takeIf { push.doesAppSupportPush() },
                Page.TOPICS.takeIf { PushModule.canCustomizeTopics(push) },
                Page.WEATHER.takeIf { weather.state.defaultChannel != null })
        val tint = MobileLocalNews.getAppThemeTinter().color
        pager = binding.viewpager
        // Only the visible page is resumed, and neighbouring pages stay started.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size

            override fun getItem(position: Int): Fragment = when (pages[position]) {
                Page.CCPA -> OnboardingCcpaFragment.newInstance(tint)
                // The push page is told whether any alerts, topic or weather, can be customized.
                Page.PUSH -> OnboardingChannelPushFragment.newInstance(PushModule.canCustomizeAlerts(push, weather), tint)
                // The topics page is told whether a weather page follows it.
                Page.TOPICS -> OnboardingTopicSelectionFragment.newInstance(Page.WEATHER in pages, tint)
                // The weather page is told whether it is the last page, which means leaving it
                // ends onboarding.
                Page.WEATHER -> OnboardingWeatherLocationFragment.newInstance(tint, position == pages.lastIndex)
            }.also { if (it is CommitListener) addListener(it) }
        }
        binding.tablayout.setupWithViewPager(pager)
        // With no pages, onboarding ends at once, and only listeners added elsewhere through
        // addListener commit.
        if (pages.isEmpty()) finishOnboarding()
    }

    fun addListener(listener: CommitListener) {
        listeners.add(listener)
    }

    /**
     * Moving from the last page makes showPage finish onboarding.
     */
    fun continueOnboarding() = showPage(pager.currentItem + 1)

    /** Push stays off, so topic selection is passed over. */
    fun skipPush() {
        setPushUpdate(false, false)
        // Jumps to the first page after TOPICS. [CCPA, PUSH, TOPICS, WEATHER] gives index 3
        // (WEATHER), while [PUSH, TOPICS] gives -1, which becomes pages.size and finishes.
        showPage(pages.indexOfFirst { it > Page.TOPICS }.takeIf { it >= 0 } ?: pages.size)
    }

    @Suppress("UNUSED_PARAMETER")
    fun setPushUpdate(enabled: Boolean, hasChannels: Boolean) {
        MobileLocalNews.getPushModule().pushManager.setPushEnabled(enabled)
    }

    fun setCcpaUpdate(canTrack: Boolean) = Persistence.setShownCcpa(prefs, this, canTrack)

    /** The found location and its channel become the weather shown; the chosen channel gets alerts when asked. */
    fun setLocationUpdate(location: Location?, selectedChannel: WeatherContentChannel?, enableAlerts: Boolean,
                          resolvedChannel: WeatherContentChannel?) {
        // A null location or resolved channel leaves the current value unchanged.
        location?.let { MobileLocalNews.getInstance(this).setDetectedLocation(it) }
        resolvedChannel?.let { MobileLocalNews.getWeatherModule().state.setResolvedLocationChannel(it) }
        val pushManager = MobileLocalNews.getPushModule().pushManager
        // Alerts are subscribed only when asked for and push is enabled at that moment, so a user
        // who turned push off gets no alert subscription.
        val subscribe = enableAlerts && pushManager.isPushEnabled
        selectedChannel?.let {
            // A channel already tracked is only toggled. A new channel is added, and it is
            // subscribed only if the channel itself is push-enabled.
            if (pushManager.weatherManager.isTrackingChannel(it.id)) pushManager.weatherManager.setSubscribed(it.id, subscribe)
            else pushManager.weatherManager.addChannel(it, subscribe && it.isPushEnabled)
        }
    }

    private fun showPage(index: Int) {
        // An index past the last page finishes instead of moving the pager.
        if (index < pages.size) pager.currentItem = index else finishOnboarding()
    }

    private fun finishOnboarding() {
        // The listeners are copied first, so a listener that calls addListener while committing
        // does not disturb the loop.
        listeners.toList().forEach { it.onCommitChanges(this) }
        // Onboarding is marked as shown before the router starts.
        Persistence.setShownOnboarding(prefs)
        // Copying the launching intent keeps its action, data and extras, and only the target
        // class changes.
        startActivity(Intent(intent).setClass(this, RouterActivity::class.java))
        finish()
    }

    override fun permissionState(): PermissionState {
        val status = getPermissionStatus(Permission.LOCATION)
        // The checks run in order: granted wins, then a request still in flight, then never asked
        // as NONE. Anything else is DENIED.
        return when {
            status == Permission.Status.GRANTED -> PermissionState.GRANTED
            isRequesting(this) -> PermissionState.REQUESTED
            status == Permission.Status.UNASKED -> PermissionState.NONE
            else -> PermissionState.DENIED
        }
    }

    override fun requestPermission(listener: PermissionInteractor.Receiver) {
        // Only the latest receiver is kept, and it gets the result of this and later location
        // requests.
        permissionReceiver = listener
        requestPermission(Permission.LOCATION, this)
    }

    override fun onPermissionStatus(permission: Permission, status: Permission.Status) {
        // The result reaches the receiver only as granted or not granted.
        permissionReceiver?.onPermissionResult(status == Permission.Status.GRANTED)
    }
}
