package com.obdaro.android.mln.app.onboarding

import android.location.Location

import com.obdaro.android.mln.app.onboarding.interactor.ChannelSearchInteractor
import com.obdaro.android.mln.app.onboarding.interactor.LocationInteractor
import com.obdaro.android.mln.app.onboarding.interactor.PermissionInteractor
import com.obdaro.android.mln.app.onboarding.interactor.PermissionState
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import timber.log.Timber

/**
 * @param channelSearch helps locate [WeatherContentChannel]s by geolocation
 * @param locationLookup manages the process for finding locations
 */
class OnboardingWeatherLocationPresenter(private val channelSearch: ChannelSearchInteractor,
                                         private val locationLookup: LocationInteractor,
                                         permissionInteractor: PermissionInteractor) :
        ChannelSearchInteractor.Receiver,
        LocationInteractor.Receiver,
        PermissionInteractor.Receiver {

    /** Weak Reference to the permission interactor. Will be cleaned up if the caller doesn't maintain a strong ref */
    private val permissionInteractor: PermissionInteractor by CheckedWeakRef(permissionInteractor)

    /** Opt-in flag. Alerts only get enabled if a channel selection is made */
    private var enableAlerts: Boolean = false

    /** State flag indicating we are attempting to load channel information from the request */
    private var isLoadingChannels = false
    /** State flag indicating we are attempting to determine user location */
    private var isLoadingLocation = false

    private var location: Location? = null

    /** Cached copy of the resolved channel at the currently resolved location */
    private var selectedChannel: WeatherContentChannel? = null

    private var userIntent : UserIntent = UserIntent.IDLE

    private var nearbyList: List<WeatherContentChannel> = listOf()

    /** Represents the state of a given weak reference and is `null`d when the screen is destroyed. */
    private var viewRef by WeakRef<View>(null)

    /**
     * Keep the interactions between the [View] and the presenter, which is handled
     * by the [view]. See documentation for [View] for individual operation contracts.
     */
    interface View {
        fun complete()
        fun disableLocationButton()
        fun enableLocationButton()
        fun publishUpdate(location: Location?, selectedChannel: WeatherContentChannel?, enableAlerts: Boolean, resolvedChannel: WeatherContentChannel?)
        fun setSelected(channel: WeatherContentChannel?)
        /**
         * Handle the update for showing a loading indicator when necessary. This is helpful when we are waiting for location
         * and channel resolution processes.
         *
         * @param isLoading true when the presenter intends for the indicator to be shown
         */
        fun showLoading(isLoading: Boolean)
        fun unableToGetLocation()
    }

    /**
     * CHOOSING and ENDING states are mutually exclusive, as far as state goes, but they seem comparable on initial thought.
     * - IDLE:      Initial state upon entry
     * - CHOOSING:  State after an aggressive choice (such as a button or selection)
     * - ENDING:   State after required requests/operations are sent
     */
    private enum class UserIntent {IDLE, CHOOSING, ENDING }

    fun attachView(view: View) {
        viewRef = view
        // Re-applies cached state to a newly attached view, because callbacks that arrived while
        // detached only reached a null viewRef.
        view.setSelected(selectedChannel)
        publishLoadingState()
        when (userIntent) {
            UserIntent.ENDING -> {
                /* evaluate if we're still waiting for a request to complete
                 * we should not allow the choice to end if the loading processes are still awaited */
                val requestsArePending = permissionState == PermissionState.GRANTED && (isLoadingLocation || isLoadingChannels)
                // A pending permission request also defers completion, since onPermissionResult or
                // the later lookups call complete on the view.
                val shouldWait = permissionState == PermissionState.REQUESTED
                if (!requestsArePending && !shouldWait) {
                    view.complete()
                }
            }
            else -> {  }
        }
    }

    fun detach() {
        viewRef = null
        // Cancels both lookups so no callback arrives for a destroyed screen; any loading flag
        // still set stays true until a new lookup runs.
        locationLookup.cancel( )
        channelSearch.cancel( )
    }

    private val permissionState: PermissionState get() = permissionInteractor.permissionState()

    fun requestLocationPermission() {
        // getPermission and getLocation both check permission state and throw otherwise, so each
        // is called only for the matching state; REQUESTED does nothing here.
        if (permissionState == PermissionState.NONE) getPermission()
        else if (permissionState == PermissionState.GRANTED) getLocation()
        // The button is disabled in every permission state; onLocation enables it again only when
        // the location is null outside CHOOSING and ENDING.
        viewRef?.disableLocationButton()
    }

    fun complete() {
        userIntent = UserIntent.ENDING
        // With permission never asked, completion waits for onPermissionResult; in any other state
        // the view completes at once.
        if (permissionState == PermissionState.NONE) getPermission()
        else viewRef?.complete()
    }

    fun publishUpdate() {
        // The resolved channel passed to the view is always the first nearby result, or null when
        // the search returned nothing.
        viewRef?.publishUpdate(location, selectedChannel, enableAlerts, nearbyList.firstOrNull())
    }

    override fun onChannelsFound(channels: List<WeatherContentChannel>) {
        nearbyList = channels
        isLoadingChannels = false
        // An empty result list leaves resolved null, which clears the selection and
        // selectedChannel in IDLE and CHOOSING.
        val resolved = channels.firstOrNull()

        Timber.d("onChannelsFound(${channels.size}) - $resolved")

        when (userIntent) {
            UserIntent.CHOOSING -> {
                viewRef?.setSelected(resolved)
                enableAlerts = true
                selectedChannel = resolved
            }
            UserIntent.IDLE -> {
                enableAlerts = true
                viewRef?.setSelected(resolved)
                selectedChannel = resolved
            }
            // In ENDING the found channels are not selected; the view is only told to complete.
            UserIntent.ENDING ->  viewRef?.complete()
        }

        publishLoadingState()
    }

    override fun onLocation(location: Location?) {
        this.location = location
        isLoadingLocation = false

        Timber.d("onLocation - $location")
        when (location) {
            null -> {
                // A null location in CHOOSING is ignored silently, with no error shown and the
                // button left as it is.
                if (userIntent != UserIntent.CHOOSING) {
                    if (userIntent == UserIntent.ENDING) viewRef?.complete()
                    else {
                        viewRef?.unableToGetLocation()
                        viewRef?.enableLocationButton()
                    }
                }
            }
            else -> {
                // always forward through if we have an ending point waiting
                getChannels(location)
            }
        }
    }

    override fun onPermissionResult(granted: Boolean) {
        Timber.d("onPermissionResult(${granted})")
        if (granted) getLocation()
        else if (userIntent == UserIntent.ENDING) viewRef?.complete()

        publishLoadingState()
    }

    private fun getPermission( ) {
        check(permissionState == PermissionState.NONE){ "Attempted to request permission when a request was already made"}
        Timber.d("Get permission")
        permissionInteractor.requestPermission(this)
        publishLoadingState()
    }

    private fun getLocation() {
        check(permissionState == PermissionState.GRANTED) {"Attempted to request location without having permission" }
        Timber.d("getLocation")
        isLoadingLocation = true
        publishLoadingState()
        locationLookup.getLocation(this)
    }

    private fun getChannels(location: Location) {
        Timber.d("getChannels(%s)", location)
        isLoadingChannels = true
        publishLoadingState()
        channelSearch.searchByGeo(location, this)
    }

    /** Send the loading processing event, where the [View] references the [UserIntent.ENDING] state */
    private fun publishLoadingState() {
        // The indicator follows the intent alone, not the loading flags: it shows only in ENDING.
        viewRef?.showLoading(userIntent == UserIntent.ENDING)
    }
}
