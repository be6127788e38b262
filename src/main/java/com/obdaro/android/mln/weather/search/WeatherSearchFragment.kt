/*
 * Provides a weather-channel search box that lives as a collapsible action view in the options
 * menu and reports the outcome to the host activity. Channels come from WeatherChannelDiscovery: a
 * geo lookup fills the adapter's default list, and a "Find Nearby" entry is added on top when the
 * location matches the configured default coordinates. Picking a channel, submitting from the
 * keyboard or collapsing the menu item calls the activity's OnChannelFoundListener. The root view,
 * clickout, is a layer that is shown while the search is expanded and collapses it when tapped.
 * The menu item uses searchView and iconDrawable, which are created in onCreateView.
 */
package com.obdaro.android.mln.weather.search

import android.content.Context
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.permission.PermissionManager
import com.obdaro.mlndata.channels.weather.WeatherChannelDiscovery
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.util.RxDataUtils
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import timber.log.Timber

class WeatherSearchFragment : Fragment(), WeatherSearchCompleteView.OnBackListener {

    /**
     * Inflated in onCreateView and later attached to the menu item as its action view, so both
     * lifecycle steps share this instance.
     */
    private var searchView: WeatherSearchCompleteView? = null
    private var discovery: WeatherChannelDiscovery? = null
    private var adapter: WeatherSearchAdapter? = null
    private var iconDrawable: Drawable? = null
    private var menuItem: MenuItem? = null
    private var listener: OnChannelFoundListener? by WeakRef(null)
    private var expandOnStart: Boolean = false
    /**
     * The last location a channel lookup was started for, used to skip a repeat lookup for the
     * same coordinates.
     */
    private var detectedLocation: Location? = null
    /**
     * Pending geo lookup; replaced on each new location and unsubscribed in onDestroy so a late
     * result does not reach the adapter.
     */
    private var defaultChannelSubscription: Subscription? = null
    /**
     * Root view returned from onCreateView; VISIBLE while the action view is expanded and GONE
     * after it collapses.
     */
    private var clickout: View? = null

    /**
     * Callbacks the host activity must provide; onActivityCreated throws if the activity does not
     * implement it.
     */
    interface OnChannelFoundListener : PermissionManager.OnPermissionStatusListener {

        fun onChannelFound(channel: WeatherContentChannel)

        fun onChannelSearchComplete()

        fun onGetUserLocation()
    }

    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.listener = requireActivity() as? OnChannelFoundListener
                ?: throw IllegalStateException("Activities that use $TAG must implement OnChannelFoundListener")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.discovery = MobileLocalNews.getWeatherModule().discovery
        this.adapter = WeatherSearchAdapter(this.discovery)
        val detectedLocation = MobileLocalNews.getDetectedLocation()
        refreshLocationSuggestions(detectedLocation)
        // Missing arguments or a missing key both leave expandOnStart false.
        this.expandOnStart = arguments?.getBoolean(ARG_EXPAND_ON_START, false) == true

        setHasOptionsMenu(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.defaultChannelSubscription?.unsubscribe()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val appThemeTinter = MobileLocalNews.getAppThemeTinter()
        val inflaterSafe = appThemeTinter.inflater(inflater.context)
        searchView = inflaterSafe.inflate(R.layout.weather_channel_search_layout, container, false) as WeatherSearchCompleteView
        this.searchView?.let { searchView ->
            searchView.setAdapter(adapter)
            searchView.onBackListener = this
            // Rows are dispatched by type: the "Find Nearby" sentinel asks for the device
            // location, a real channel is reported as found, and anything else is only logged.
            searchView.setOnItemClickListener { parent, view, position, id ->
                val item = parent.adapter.getItem(position)
                if (item is UserLocationChannel) {
                    getUserLocation()
                } else if (item is WeatherContentChannel) {
                    setChannelFound(item)
                } else {
                    Timber.e("Item at position %d is %s", position, item.javaClass.simpleName)
                }
            }
            searchView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    // A submit is either the IME Done action or a key-down event with an
                    // unspecified action, such as a hardware Enter key; the return value consumes
                    // only those events.
                    val isSubmitAction: Boolean =
                            actionId == EditorInfo.IME_ACTION_DONE || event?.action == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_ACTION_UNSPECIFIED

                    if (isSubmitAction) {
                        val text = textView.text
                        // An empty field closes the search. Text equal to the sentinel's name
                        // neither closes it nor picks a channel, although the event is still
                        // consumed.
                        if (text == null || text.isEmpty()) {
                            setSearchClosed()
                        } else if (text.toString() != UserLocationChannel.instanceName) {
                            // Submitting free text takes the first suggestion in the adapter, or
                            // closes the search when there are no suggestions.
                            if (this@WeatherSearchFragment.searchView!!.adapter.count > 0) {
                                val item = this@WeatherSearchFragment.searchView!!.adapter.getItem(0)
                                        as WeatherContentChannel
                                setChannelFound(item)
                            } else {
                                setSearchClosed()
                            }
                        }
                    }
                    return isSubmitAction
                }
            })
        }

        clickout = inflater.inflate(R.layout.fragment_channel_search, container, false)
        // Collapsing the action view runs onMenuItemActionCollapse below, which hides this layer
        // and reports that the search is complete.
        clickout?.setOnClickListener { _: View? ->
            menuItem!!.collapseActionView()
        }

        iconDrawable = ContextCompat.getDrawable(inflater.context, R.drawable.ic_add_white_24dp)
        // The add icon is tinted with the theme filter so it matches the app theme.
        iconDrawable?.colorFilter = appThemeTinter.invertibleColorFilter()

        return clickout
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The detected location is checked again each time the menu is built;
        // refreshLocationSuggestions skips the lookup when the coordinates have not changed.
        val detectedLocation = MobileLocalNews.getDetectedLocation()
        refreshLocationSuggestions(detectedLocation)
        val menuItem =
            menu.add("Search").setIcon(iconDrawable).setActionView(searchView).setShowAsActionFlags(
                MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
            )
                .setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                    // Resolved on every access, so it returns null whenever the fragment has no
                    // activity.
                    private val inputManager: InputMethodManager?
                        get() {
                            var inputManager: InputMethodManager? = null
                            val currentActivity = activity
                            if (currentActivity != null) {
                                inputManager = currentActivity.getSystemService(
                                    Context.INPUT_METHOD_SERVICE
                                ) as InputMethodManager
                            }
                            return inputManager
                        }

                    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                        // Expanding clears the field and opens the dropdown, so the user first
                        // sees the default channels from the geo lookup.
                        searchView?.let { searchView ->
                            searchView.setText("")
                            searchView.invalidate()
                            searchView.showDropDown()
                            searchView.requestFocus()
                        }
                        this.inputManager?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                        clickout!!.visibility = View.VISIBLE
                        return true
                    }

                    // Every collapse also calls setSearchClosed. Because setChannelFound collapses
                    // before it notifies, the listener receives onChannelSearchComplete first and
                    // then onChannelFound.
                    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                        searchView?.dismissDropDown()
                        val inputManager = inputManager
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(item.actionView.windowToken, 0)
                        }
                        clickout?.visibility = View.GONE
                        setSearchClosed()
                        return true
                    }
                })
        this.menuItem = menuItem
        // Expands as soon as the menu exists when the fragment was created with newInstance(true).
        if (expandOnStart) {
            menuItem?.expandActionView()
        }
    }

    fun expandSearch() {
        menuItem?.expandActionView()
    }

    /**
     * Refreshes the suggestions for a new location and reopens the dropdown only if the search
     * view is currently on screen.
     */
    fun refreshSearch(location: Location) {
        refreshLocationSuggestions(location)
        searchView?.let { searchView ->
            if (searchView.isShown) {
                searchView.showDropDown()
            }
        }

    }

    fun refreshLocationSuggestions(location: Location) {
        // When detectedLocation is null, null != latitude is true, so the first call always starts
        // a lookup. A later call with the same latitude and longitude, for example 40.0 and -75.0
        // twice, does nothing.
        if (detectedLocation?.latitude != location.latitude
            || this.detectedLocation?.longitude != location.longitude
        ) {

            val settingRetriever = MobileLocalNews.getSettingRetriever()
            // Either default coordinate may be null when the setting is missing; the Double
            // comparison against null below is then false, and the sentinel is never added.
            val defaultLat = settingRetriever.getSettingForKey(
                "DEFAULT_LATITUDE",
                RxDataUtils.STRING_AS_DOUBLE
            )
                .orNull()
            val defaultLong = settingRetriever.getSettingForKey(
                "DEFAULT_LONGITUDE",
                RxDataUtils.STRING_AS_DOUBLE
            )
                .orNull()

            this.detectedLocation = location
            // Drops the earlier lookup so that results for an older location cannot overwrite this
            // one.
            this.defaultChannelSubscription?.unsubscribe()
            // toList gathers every channel the lookup emits into one list, which is delivered on
            // the main thread before the adapter is touched.
            this.defaultChannelSubscription = this.discovery?.lookupChannelByGeo(
                location.latitude,
                location.longitude
            )
                ?.toList()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : Action1<MutableList<WeatherContentChannel>> {
                    override fun call(channels: MutableList<WeatherContentChannel>) {
                        // if the search field is empty and the location is the default location,
                        // add the user location option to the top of the list
                        searchView?.let { searchView ->
                            if (searchView.text?.isEmpty() == true && location.latitude == defaultLat &&
                                        location.longitude == defaultLong
                            ) {
                                channels.add(
                                    0,
                                    UserLocationChannel.instance
                                )
                            }
                        }
                        // The list, with the sentinel added or not, becomes the adapter's default
                        // suggestions.
                        adapter?.setDefaultChannels(channels)
                    }
                }, Action1<Throwable> { throwable ->
                    Timber.e(throwable, "Default weather channel lookup failed")
                })
        }
    }

    private fun setChannelFound(channelFound: WeatherContentChannel) {
        this.menuItem?.collapseActionView()
        this.listener?.onChannelFound(channelFound)
    }

    private fun setSearchClosed() {
        this.listener?.onChannelSearchComplete()
    }

    /**
     * Clears the query before asking the activity for the device location.
     */
    private fun getUserLocation() {
        this.searchView?.setText("")
        this.listener?.onGetUserLocation()
    }

    /**
     * Returns true only when an expanded search was collapsed, so the caller handles back normally
     * in every other case.
     */
    override fun onBackPressed(): Boolean {
        menuItem?.let { menuItem ->
            if (menuItem.isActionViewExpanded) {
                menuItem.collapseActionView()
                return true
            }
        }
        return false
    }

    /**
     * Marker row for the "Find Nearby" option. It is told apart from real channels by its type in
     * the click handler.
     */
    class UserLocationChannel(
        id: String,
        name: String?,
        isPushEnabled: Boolean,
        feed: String?,
        latitude: Double,
        longitude: Double
    ) : WeatherContentChannel(id, name, isPushEnabled, feed, latitude, longitude) {

        companion object {
            @JvmStatic
            val instanceName = "Find Nearby"

            val instance: UserLocationChannel
                /**
                 * Each read builds a new object with zero coordinates, so two reads are never the
                 * same instance.
                 */
                @JvmStatic get() = UserLocationChannel(instanceId, instanceName, false, null, 0.0, 0.0)

            @JvmStatic
            val instanceId = "USER_LOCATION_ID"
        }
    }

    companion object {
        @JvmStatic
        val TAG: String = WeatherSearchFragment::class.java.simpleName
        @JvmStatic
        val ARG_EXPAND_ON_START = "$TAG.ARG_EXPAND_ON_START"

        @JvmStatic
        fun newInstance(expandOnStart: Boolean): WeatherSearchFragment {
            val fragment = WeatherSearchFragment()
            val args = Bundle(1)
            args.putBoolean(ARG_EXPAND_ON_START, expandOnStart)
            fragment.arguments = args
            return fragment
        }
    }
}
