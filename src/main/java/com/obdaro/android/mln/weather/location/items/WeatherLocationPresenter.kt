/*
 * Drives one weather-location row in a stream list. It finds the row's channel from the shared
 * weather state and channel manager, and asks the alert-conditions interactor for that channel's
 * conditions. It then pushes the conditions, temperature, push state and selection into a weakly
 * held view. attachView replays the cached conditions and push state, then subscribes to
 * weather-state updates; each update finds the channel again and, if its id changed, drops the
 * cached conditions and requests new ones. detach releases the view and ends that subscription,
 * and the push state shown combines the row's own state with the main switch given through
 * refreshPushState.
 */
package com.obdaro.android.mln.weather.location.items

import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.android.mln.weather.data.ObservableWeatherState
import com.obdaro.android.mln.weather.location.WeatherAlertConditionsInteractor
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.weather.service.WeatherService
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import rx.Subscription

class WeatherLocationPresenter(
		private val data: WeatherLocationStreamData,
		private val state: ObservableWeatherState,
		private val manager: ChannelManager<WeatherContentChannel>,
		private val conditionInteractor: WeatherAlertConditionsInteractor)
	: ListPresenter<WeatherLocationPresenter.View>, WeatherAlertConditionsInteractor.OnAlertConditions {

	interface View{
		fun clearConditions(error: String?)
		fun setConditions(time: Long, description: String?, iconUrl: String?, alertDesc: String?)
		fun setTemperature(temperature: Int)
		fun setPushState(pushState: WeatherLocationStreamData.PushState)
		fun setLocationInfo(name: String, id: String, type: WeatherLocationStreamData.Type)
		fun setSelected(selected: Boolean, withAnimation: Boolean)
		fun checkPushEnabled()
		fun setChannelSubscribed(channelId: String, pushEnabled: Boolean)
	}

	/**
	 * Builds one presenter per row, each with its own interactor over the shared service, and
	 * accepts every row.
	 */
	class Factory(private val state: ObservableWeatherState,
	              private val manager: ChannelManager<WeatherContentChannel>,
	              private val service: WeatherService
	)
		: StreamAdapter.PresenterFactory<WeatherLocationStreamData, View, WeatherLocationPresenter> {

		override fun createPresenter(data: WeatherLocationStreamData): WeatherLocationPresenter {
			val conditionInteractor = WeatherAlertConditionsInteractor.Impl(service)
			return WeatherLocationPresenter(data, state, manager, conditionInteractor)
		}

		override fun canCreate(data: WeatherLocationStreamData): Boolean {
			return true
		}
	}

	/**
	 * Held weakly so a presenter outliving its row does not keep the view alive; every view call
	 * goes through a null check.
	 */
	private var viewRef by WeakRef<View>()
	/**
	 * Id of the channel that conditions were last requested for, compared on each state emission
	 * to spot a change. For a Managed row whose channel the manager no longer has, this
	 * initializer throws IllegalStateException.
	 */
	private var channelId = data.getChannel(state, manager).id
	private var conditions: WeatherAlertConditionsInteractor.AlertConditions? = null
	private var stateUpdateSub: Subscription? = null
	private var isMainPushEnabled = false


	/**
	 * Runs after the fields above are set, so the callback can store conditions even before any
	 * view is attached.
	 */
	init {
		refreshConditionData()
	}

	fun setAsSelectedLocation() {
		data.setSelected(state, manager)
		viewRef?.setSelected(true, true)
	}

	/**
	 * Looks up the channel again rather than using the stored id; the answer arrives later through
	 * onAlertConditions.
	 */
	fun refreshConditionData() {
		val channelId = data.getChannel(state, manager).id
		conditionInteractor.requestAlertConditions(channelId, this)
	}

	/**
	 * Only a Managed row asks the view to change its channel subscription; the shown push state is
	 * recomputed from the manager either way.
	 */
	fun setPushEnabled(enabled: Boolean) {
		if (data is WeatherLocationStreamData.Managed) {
			viewRef?.setChannelSubscribed(data.channelId, enabled)
		}
		syncPushState()
	}

	fun checkPushEnabled() {
		viewRef?.checkPushEnabled()
	}

	/**
	 * Stores the main switch for every row, but only managed rows redraw, since a Static row's
	 * push state is always DISABLED.
	 */
	fun refreshPushState(isMainEnabled: Boolean) {
		isMainPushEnabled = isMainEnabled
		if (data.isManaged(manager)) {
			syncPushState()
		}
	}

	override fun attachView(view: View) {
		viewRef = view
		syncPushState()
		syncConditions(view, conditions)
		syncWeatherState(state)
		// Drops any earlier subscription so that attaching twice without detach does not leave two
		// listeners.
		stateUpdateSub?.unsubscribe()
		// Keeps only the latest state when the view falls behind, and resubscribes after an error.
		stateUpdateSub = state.asObservable.onBackpressureLatest().retry().subscribe {
			syncWeatherState(it)
		}
	}

	override fun detach() {
		viewRef = null
		stateUpdateSub?.unsubscribe()
		stateUpdateSub = null
	}

	override fun getViewType(): Class<View> {
		return View::class.java
	}

	/**
	 * Caches the result so that a later attachView can replay it.
	 */
	override fun onAlertConditions(alertConditions: WeatherAlertConditionsInteractor.AlertConditions) {
		conditions = alertConditions
		viewRef?.let { syncConditions(it, conditions) }
	}

	/**
	 * Null and a service error both clear the row, the error passing its message along; any other
	 * subclass leaves the view unchanged.
	 */
	private fun syncConditions(view: View, conditions: WeatherAlertConditionsInteractor.AlertConditions?) {
		if (conditions == null) {
			view.clearConditions(null)
		} else {
			if (conditions is WeatherAlertConditionsInteractor.AlertConditions.ServiceError) {
				view.clearConditions(conditions.message)
			} else if (conditions is WeatherAlertConditionsInteractor.AlertConditions.Result) {
				view.setConditions(conditions.updateTime, conditions.description, conditions.icon, conditions.alertTitle)
				view.setTemperature(conditions.getTemp(state.temperatureUnit))
			}
		}
	}

	/**
	 * Example: if the row now points to channel B instead of A, the cached conditions are dropped,
	 * the view is cleared and B's conditions are requested; the location info is then set from B.
	 */
	private fun syncWeatherState(state: CurrentWeatherState) {
		viewRef?.setSelected(data.isSelected(state), false)
		// A managed channel that is no longer in the manager throws here
		val channel = try {
			data.getChannel(state, manager)
		} catch (ignored: IllegalStateException) {
			null
		}

		if (channel != null){
			if (channel.id != channelId ){
				channelId = channel.id
				conditions = null
				viewRef?.let { syncConditions(it, conditions) }
				refreshConditionData()
			}
			viewRef?.setLocationInfo(channel.name, channel.id, data.getChannelType(state))
		}

		// Applied again on every emission so a change of temperature unit updates the row without
		// a new request.
		val result = conditions as? WeatherAlertConditionsInteractor.AlertConditions.Result
		if (result != null) {
			viewRef?.setTemperature(result.getTemp(state.temperatureUnit))
		}
	}

	/**
	 * Example: a subscribed managed row shows ON only while the main switch is on, otherwise OFF;
	 * OFF stays OFF, and anything else shows DISABLED.
	 */
	private fun syncPushState() {
		val state = when (data.getPushState(manager)) {
			WeatherLocationStreamData.PushState.ON -> if (isMainPushEnabled) {
				WeatherLocationStreamData.PushState.ON
			} else {
				WeatherLocationStreamData.PushState.OFF
			}
			WeatherLocationStreamData.PushState.OFF -> WeatherLocationStreamData.PushState.OFF
			else -> WeatherLocationStreamData.PushState.DISABLED
		}
		viewRef?.setPushState(state)
	}
}
