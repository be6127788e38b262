/*
 * Presents the list of weather locations and a single tutorial card, turning stream-list gestures
 * (remove, move, accept, dismiss) into changes on the push manager's weather channel manager, the
 * current weather state and the stored view options. attach picks which tutorial to show and fills
 * the list from every subscription; after detach, channel and option changes still happen but view
 * updates are skipped. Location permission requests go out through the permission manager, and the
 * answer comes back through onPermissionStatus, which hides the location tutorial and asks the
 * view to refresh the resolved location when access is granted.
 */
package com.obdaro.android.mln.weather.location

import com.obdaro.android.mln.application.permission.PermissionManager
import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.android.mln.weather.location.items.TutorialStreamData
import com.obdaro.android.mln.weather.location.items.WeatherLocationStreamData
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.StreamRouter

import timber.log.Timber

class WeatherLocationListPresenter(
        private val isWxPushEnabled: Boolean,
        private val pushManager: PushManager,
        private val weatherState: CurrentWeatherState,
        private val options: ViewOptions,
        permissionManager: PermissionManager
) : StreamRouter.Remover,
        StreamRouter.Mover,
        StreamRouter.Acceptor,
        PermissionManager.OnPermissionStatusListener {

    /**
     * Held through the WeakRef delegate and starts null; every view call below goes through ?. so
     * it is skipped while no view is attached.
     */
    private var viewRef by WeakRef<WeatherLocationListPresenter.View>(null)
    private val permissionManager by WeakRef(permissionManager)
    /**
     * Read from pushManager on each access rather than cached, so it follows whatever
     * weatherManager currently returns.
     */
    private val channelManager: ChannelManager.Mutable<WeatherContentChannel>
        get() = pushManager.weatherManager

    interface View {
        fun setWeatherLocations(locations: List<WeatherLocationStreamData>)
        fun setTutorial(tutorial: TutorialStreamData?)
        fun updateResolvedLocation()
        fun addLocation(location: WeatherLocationStreamData)
        fun removeLocation(victim: WeatherLocationStreamData)
        fun focusLocation(data: WeatherLocationStreamData)
        fun moveLocations(source: WeatherLocationStreamData, onto: WeatherLocationStreamData)
    }

    interface ViewOptions {
        var shouldShowLocation: Boolean
        var shouldShowAlert: Boolean
    }

    fun attach(view: WeatherLocationListPresenter.View) {
        viewRef = view

        // Without a permission manager the location permission is treated as denied
        val permissionStatus = permissionManager?.getPermissionStatus(PermissionManager.Permission.LOCATION)
                ?: PermissionManager.Permission.Status.DENIED

        // The location tutorial takes priority: with shouldShowLocation true and status UNASKED,
        // REQUEST_LOCATION shows even if the alerts card would also qualify, so at most one
        // tutorial is ever set.
        if (options.shouldShowLocation && permissionStatus in listOf(
                        PermissionManager.Permission.Status.UNASKED,
                        PermissionManager.Permission.Status.DENIED)) {
            view.setTutorial(TutorialStreamData.REQUEST_LOCATION)
        } else if (isWxPushEnabled && options.shouldShowAlert) {
            view.setTutorial(TutorialStreamData.INFORM_ALERTS)
        } else {
            view.setTutorial(null)
        }

        view.setWeatherLocations(channelManager.allSubscriptions
                .map { WeatherLocationStreamData.Managed(it.channel.id, isWxPushEnabled) })
    }

    fun detach() {
        viewRef = null
    }

    /**
     * Push for a new channel is on only when the global push flag, the weather push flag and the
     * channel's own flag are all true; one false value subscribes it without push.
     */
    fun addChannel(channel: WeatherContentChannel) {
        val data = WeatherLocationStreamData.Managed(channel.id, isWxPushEnabled)

        // A channel already tracked is not added again; it is only activated and focused below.
        if(!channelManager.isTrackingChannel(channel.id)) {
            channelManager.addChannel(
                    channel,
                    pushManager.isPushEnabled
                            and isWxPushEnabled
                            and channel.isPushEnabled
            )
            weatherState.setChannelToActive(channel)
            viewRef?.addLocation(data)
        }

        // Runs on both paths, so a newly added channel is activated twice while an existing one is
        // activated once; focus always follows.
        weatherState.setChannelToActive(channel)
        viewRef?.focusLocation(data)
    }

    /**
     * Removing a tutorial clears its option flag so a later attach will not show it again; data of
     * any other unmatched type is ignored.
     */
    override fun removeData(data: StreamData) {
        if (data == TutorialStreamData.REQUEST_LOCATION) {
            options.shouldShowLocation = false
            viewRef?.setTutorial(null)
        } else if (data == TutorialStreamData.INFORM_ALERTS) {
            options.shouldShowAlert = false
            viewRef?.setTutorial(null)
        } else if (data is WeatherLocationStreamData.Static) {
            throw IllegalStateException("The Nearby location should never be removed")
        } else if (data is WeatherLocationStreamData.Managed) {
            channelManager.removeChannel(data.channelId)
            viewRef?.removeLocation(data)

            // If the removed channel was the one the user had activated, the weather state falls
            // back to the resolved location channel.
            if(weatherState.userActivatedChannelId.orNull() == data.channelId) {
                weatherState.activateResolvedLocationChannel()
            }
        }
    }

    /**
     * Only managed locations can move: a different type fails the cast, an untracked source fails
     * require, and an untracked target fails check. The source then takes the target's current
     * index and the view mirrors the move.
     */
    override fun moveData(source: StreamData, target: StreamData) {
        val sourceData = source as WeatherLocationStreamData.Managed
        val targetData = target as WeatherLocationStreamData.Managed

        require (channelManager.isTrackingChannel (sourceData.channelId)) {
            "Channel ${sourceData.channelId} is not being tracked in $channelManager"
        }

        val targetIndex = channelManager.indexOf(targetData.channelId)

        check(targetIndex > -1) {
            "Channel ${targetData.channelId} is not being tracked in $channelManager"
        }

        channelManager.moveChannel(sourceData.channelId, targetIndex)
        viewRef?.moveLocations(sourceData, targetData)
    }

    override fun acceptData(data: StreamData) {
        val manager = permissionManager

        if (manager == null) {
            Timber.w(Throwable(),
                    "Attempting to request permission after context was cleaned up")
            return
        }

        if (data == TutorialStreamData.REQUEST_LOCATION) {
            // Skips a second request while one from this listener is still pending, for example
            // after repeated taps.
            if (!manager.isRequesting(this)) {
                manager.requestPermission(PermissionManager.Permission.LOCATION, this)
            }
        } else if (data == TutorialStreamData.INFORM_ALERTS) {
            // Accepting the alerts card just hides it for good, the same result as dismissing it.
            options.shouldShowAlert = false
            viewRef?.setTutorial(null)
        } else {
            throw IllegalArgumentException("Unable to accept anything other than TutorialStreamData")
        }
    }

    override fun dismissData(data: StreamData) {
        if (data == TutorialStreamData.REQUEST_LOCATION) {
            // The flag is checked first, so repeated dismissals do not call setTutorial again.
            if (options.shouldShowLocation) {
                options.shouldShowLocation = false
                viewRef?.setTutorial(null)
            }
        } else if (data == TutorialStreamData.INFORM_ALERTS) {
            if (options.shouldShowAlert) {
                options.shouldShowAlert = false
                viewRef?.setTutorial(null)
            }
        } else {
            throw IllegalArgumentException("Unable to dismiss anything other than TutorialStreamData")
        }
    }

    override fun onPermissionStatus(permission: PermissionManager.Permission,
                                    status: PermissionManager.Permission.Status) {
        if (permission != PermissionManager.Permission.LOCATION) throw IllegalArgumentException(
                "Permission status was updated for an unknown permission type $permission"
        )

        // Any location result, denial included, hides the location tutorial for good; only GRANTED
        // goes on to refresh the resolved location.
        options.shouldShowLocation = false
        viewRef?.setTutorial(null)

        if (status == PermissionManager.Permission.Status.GRANTED) {
            viewRef?.let {
                it.updateResolvedLocation()
            }
        }
    }
}
