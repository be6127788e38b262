/*
 * Screen for customizing push alerts, with a news-topics tab and a weather tab, each backed by a
 * fragment the activity keeps for its whole life. onCreate leaves at once if the push and weather
 * modules don't allow customization. Otherwise it inflates a themed toolbar, adds one tab for each
 * allowed kind, and picks the first fragment from the intent extra. Tab position 1 always means
 * the weather fragment and any other position means topics. Location is resolved in stages: a
 * fragment calls onGetUserLocation, the permission result arrives in onPermissionStatus, then an
 * Rx chain resolves the location and refreshes the weather fragment's search; onDestroy cancels
 * that chain.
 */
package com.obdaro.android.mln.app.activity

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.pushsettings.PushCustomizationFragment
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonData
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonViewHolder
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.location.ObservableLocationService
import com.obdaro.android.mln.application.permission.LocationPermissionActivity
import com.obdaro.android.mln.application.permission.PermissionManager
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.android.mln.weather.search.WeatherSearchFragment
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef

import java.util.concurrent.TimeUnit

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

class PushCustomizationActivity : LocationPermissionActivity(), ButtonViewHolder.ButtonActivity, WeatherSearchFragment.OnChannelFoundListener {

    companion object {
        const val WEATHER_TAG = "WEATHER_TAG"
        const val TOPIC_TAG = "TOPIC_TAG"

        @JvmField
        val TAG: String = PushCustomizationActivity::class.java.simpleName
        @JvmField
        val EXTRA_PUSH_TYPE = TAG + ".EXTRA_PUSH_TYPE"

        /**
         * Builds the intent that opens this screen; pushType is read in onCreate to choose which
         * tab opens first.
         */
        @JvmStatic
        fun getLaunchIntent(context: Context, pushType: PushType) : Intent{
            val intent = Intent(context, PushCustomizationActivity::class.java)
            intent.putExtra(EXTRA_PUSH_TYPE, pushType)
            return intent
        }
    }

    /**
     * Tracks the fragment last placed in the container, so setSelectedTab knows when it is leaving
     * the weather fragment.
     */
    private var currentFragment: PushCustomizationFragment? = null
    /**
     * Held so onDestroy can cancel a location lookup that is still running.
     */
    private var resolveLocationSub : Subscription? = null

    private val weatherFragment = PushCustomizationFragment.WeatherCustomizationFragment()
    private val topicFragment = PushCustomizationFragment.TopicCustomizationFragment()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate may already have finished the activity, so setup is skipped to avoid
        // building views for a screen that is closing.
        if(isFinishing){
            return
        }

        val pushModule = MobileLocalNews.getPushModule()
        val weatherModule = MobileLocalNews.getWeatherModule()
        if(!PushModule.canCustomizeAlerts(pushModule, weatherModule)){
            // not allowed to edit push, bounce back
            finish()
            return
        }

        val appThemeTinter = MobileLocalNews.getAppThemeTinter()
        setContentView(R.layout.activity_push_customization)

        val rootView: CoordinatorLayout = findViewById(R.id.root_view)

        // Each required view is looked up with a safe cast, and a clear IllegalStateException is
        // thrown that names the missing resource instead of a bare cast failure.
        val toolbarStub: ViewStub = rootView.findViewById<View>(R.id.toolbar_stub) as? ViewStub
                ?: throw IllegalStateException("Unable to find view with id ${rootView.resources.getResourceEntryName(R.id.toolbar_stub)} and type ${ViewStub::class.java.simpleName}")
        // The tinter's inflater has to be set before inflate(), or the toolbar is built without
        // the app theme.
        toolbarStub.layoutInflater = appThemeTinter.inflater(this)
        toolbarStub.inflate()

        val toolbarFrame: FrameLayout = rootView.findViewById<View>(R.id.toolbar_frame) as? FrameLayout
                ?: throw IllegalStateException("Unable to find view with id ${rootView.resources.getResourceEntryName(R.id.toolbar_frame)} and type ${FrameLayout::class.java.simpleName}")
        val toolbar: Toolbar = rootView.findViewById<View>(R.id.toolbar) as? Toolbar
                ?: throw IllegalStateException("Unable to find view with id ${rootView.resources.getResourceEntryName(R.id.toolbar)} and type ${Toolbar::class.java.simpleName}")
        toolbar.title = getString(R.string.customization_title)

        val appBar: AppBarLayout = rootView.findViewById<View>(R.id.appbar) as? AppBarLayout
                ?: throw IllegalStateException("Unable to find view with id ${rootView.resources.getResourceEntryName(R.id.appbar)} and type ${AppBarLayout::class.java.simpleName}")

        // disable toolbar scrolling
        (toolbarFrame.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0

        // Stays null when the intent has no extra or the extra is not a PushType.
        var initFragmentType: PushType? = null
        intent?.extras?.run {
            get(EXTRA_PUSH_TYPE) as? PushType
        }?.run {
            initFragmentType = this
        }

        // initialize tabs
        val navigationTabs : TabLayout = rootView.findViewById<View>(R.id.navigation_tabs) as? TabLayout
                ?: throw IllegalStateException("Unable to find view with id ${rootView.resources.getResourceEntryName(R.id.navigation_tabs)} and type ${TabLayout::class.java.simpleName}")

        navigationTabs.run {
            visibility = View.VISIBLE
            tabMode = TabLayout.MODE_FIXED
            tabGravity = TabLayout.GRAVITY_FILL
            setPadding(0,0,0,0)
        }
        // Counts the tabs actually added, so the tab strip is shown only when there is a choice to
        // make.
        var tabsAdded = 0
        if(PushModule.canCustomizeTopics(pushModule)){
            navigationTabs.newTab().run {
                text = "News Alerts"
                navigationTabs.addTab(this)
            }
            tabsAdded++
        } else {
            // ensure we default to weather
            initFragmentType = null
        }

        if(PushModule.canCustomizeWeather(weatherModule)){
            // Weather becomes the default only when no type was requested. Traced: no extra with
            // both kinds allowed gives WEATHER and position 1; a non-weather extra with both
            // allowed stays as it is and gives position 0.
            initFragmentType = initFragmentType ?: PushType.WEATHER
            tabsAdded++
            navigationTabs.newTab().run {
                text = "Weather Alerts"
                navigationTabs.addTab(this)
            }
            // The listener is attached only in this branch, so a lone topics tab never triggers
            // fragment switches.
            navigationTabs.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
                override fun onTabSelected(tab: TabLayout.Tab) {
                    setSelectedTab(tab.position)
                }
                override fun onTabReselected(tab: TabLayout.Tab) {}
                override fun onTabUnselected(tab: TabLayout.Tab) {}

            })
        } else {
            // ensure we default to topics
            initFragmentType = null
        }

        if(tabsAdded < 2){
            // only 1 tab, do not show
            navigationTabs.visibility = View.GONE
        } else {
            navigationTabs.visibility = View.VISIBLE
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The tabs are passed here so the matching tab is also shown as selected. If topics are
        // not allowed, only one tab exists, getTabAt(1) returns null, and the weather fragment
        // still loads.
        setSelectedTab(if(initFragmentType == PushType.WEATHER) 1 else 0, navigationTabs)

        // tint activity
        appThemeTinter.tintActivity(this, toolbar)
        appThemeTinter.tintAppBar(appBar, navigationTabs)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops the location chain from calling back into the fragments of a
        // destroyed activity.
        resolveLocationSub?.unsubscribe()
        resolveLocationSub = null
    }

    public override fun onOptionsItemSelected(item: MenuItem) : Boolean{
        when(item.itemId){
            // Up navigation closes the screen, and the event is still handed to super.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onButtonPressed(purpose: ButtonData.Purpose) {
        when (purpose) {
            ButtonData.Purpose.ENABLE_PUSH -> {
                MobileLocalNews.getPushModule().pushManager.setPushEnabled(true)
                // On Android O and later, after push is turned on the user is sent on through
                // Subscribable.shuntToSettings. On older versions both fragments are enabled
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Subscribable.shuntToSettings(this)
                } else {
                    topicFragment.setEnabled(true)
                    weatherFragment.setEnabled(true)
                }
            }
            else -> {
                // nothing to do
            }
        }
    }

    override fun onGetUserLocation() {
        // Skips a new request while one is still pending, so repeated taps don't stack permission
        // dialogs.
        if(!isRequesting(this)) {
            requestPermission(PermissionManager.Permission.LOCATION, this)
        }
    }

    override fun onPermissionStatus(permission: PermissionManager.Permission, status: PermissionManager.Permission.Status) {
        // This activity only ever requests LOCATION, so any other permission means a caller error.
        // Statuses other than GRANTED and DENIED are ignored.
        if(permission != PermissionManager.Permission.LOCATION){
            throw IllegalArgumentException("Permission status was updated for an unknown permission type $permission")
        }
        if (status === PermissionManager.Permission.Status.GRANTED) {
            resolveCurrentLocation()
        } else if (status === PermissionManager.Permission.Status.DENIED) {
            needLocationPerms()
        }
    }

    override fun onChannelFound(channel: WeatherContentChannel) {
        val weatherManager = MobileLocalNews.getPushModule().pushManager.weatherManager
        // Returns early so a channel already in the list is not added twice and its subscription
        // state is not reset.
        if(weatherManager.isTrackingChannel(channel.id)){
            // already tracking this channel
            return
        }
        // automatically enable subscription on channels if push is enabled
        val enable = channel.isPushEnabled && MobileLocalNews.getPushModule().pushManager.isPushEnabled
        weatherManager.addChannel(channel, enable)
        // Reloads the adapters so the new channel appears in the weather list.
        weatherFragment.reloadAdapters()
    }

    override fun onChannelSearchComplete() {
        // pop back to root
        weatherFragment.popSearch()
    }

    // <editor-fold desc="Location Resolution">

    private fun resolveCurrentLocation() {
        val weatherModule = MobileLocalNews.getWeatherModule()
        // The chain reads the context through the CheckedWeakRef delegate instead of capturing the
        // activity directly.
        val contextRef: Context by CheckedWeakRef<Context>(this)

        // The chain gets one location with a one-second setting and stores it as the detected
        // location. It then searches weather channels near it and moves to the main thread.
        // Success and failure both end in refreshSearch, so the weather fragment is updated either
        // way.
        resolveLocationSub = ObservableLocationService(this)
                .getLocation(1, TimeUnit.SECONDS)
                .doOnNext({ location: Location ->
                    MobileLocalNews.getInstance(contextRef).setDetectedLocation(location)
                })
                .flatMap { location ->
                    weatherModule.searchByGeo(location, contextRef)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({_ ->
                    // refresh the UI to update location entries
                    refreshSearch()
                }, { t: Throwable? ->
                    unableToGetLocation()
                    Timber.w(t, "Failed to resolve channel from geocode location")
                })
    }

    /**
     * Shows a toast, then still refreshes the search using whatever location was stored earlier.
     */
    private fun unableToGetLocation() {
        Toast.makeText(this, R.string.failed_to_get_location, Toast.LENGTH_SHORT).show()
        refreshSearch()
    }

    /**
     * Called when location permission is denied; the search is still refreshed so the weather
     * fragment can carry on without a new location.
     */
    private fun needLocationPerms() {
        Toast.makeText(this, R.string.need_location_perms, Toast.LENGTH_SHORT).show()
        refreshSearch()
    }

    // </editor-fold>

    private fun refreshSearch(){
        // Reads the location that resolveCurrentLocation stored through setDetectedLocation; it
        // may be an older value if resolution failed.
        weatherFragment.refreshSearch(MobileLocalNews.getDetectedLocation())
    }

    /**
     * tabs is left null when the tab listener calls this method, because that tab is already
     * selected and selecting it again is not needed.
     */
    private fun setSelectedTab(position: Int, tabs: TabLayout? = null){
        tabs?.run {
            getTabAt(position)?.select()
        }
        var frag: PushCustomizationFragment
        val tag: String
        if(position == 1) {
            frag = weatherFragment
            tag = WEATHER_TAG
        } else {
            // Leaving the weather fragment closes any open channel search, so the topics tab never
            // opens on top of a search that is still showing.
            if(currentFragment == weatherFragment){
                // current fragment is the weather fragment, we should pop
                // our searches before switching to the fragment
                weatherFragment.popSearch()
            }
            frag = topicFragment
            tag = TOPIC_TAG
        }
        currentFragment = frag
        // replace puts the chosen fragment under its tag in place of whatever was in the
        // container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, frag, tag)
            .commit()
    }
}
