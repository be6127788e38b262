/*
 * Shows a swipe-refreshable list of weather locations plus an optional tutorial item, and passes
 * drag-to-reorder, swipe-to-delete and selection gestures to a presenter owned by the hosting
 * activity. The presenter drives the list back through the View callbacks, which update the
 * adapter. Views are built in onCreateView, but the adapter, theme tints and presenter attachment
 * are set up in onActivityCreated, so every callback that touches the adapter relies on that
 * order. The presenter is detached only in onDestroy, while the views are released earlier in
 * onDestroyView.
 */
package com.obdaro.android.mln.weather.location

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.weather.location.items.TutorialStreamData
import com.obdaro.android.mln.weather.location.items.WeatherLocationStreamData
import com.obdaro.android.mln.weather.location.items.WeatherLocationViewHolder
import com.obdaro.android.mln.weather.location.items.WeatherUnitPresenter
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.kotlin.extensions.getDensity
import com.ixrotor.android.mln.kotlin.extensions.postClosure
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import com.ixrotor.android.mln.streams.util.SelectedItemDecoration
import com.ixrotor.android.mln.streams.util.StreamDataUtils
import com.ixrotor.android.mln.streams.util.StreamTouchHelper

class WeatherLocationListFragment : Fragment(), WeatherLocationListPresenter.View,
	StreamTouchHelper.Controller,
	WeatherLocationViewHolder.OnSelectedListener {

	interface Host {
		val presenter: WeatherLocationListPresenter
		fun resolveCurrentLocation()
		fun onLocationSelected()
	}

	/**
	 * Returns null while detached, so host calls made after detach do nothing; an attached
	 * activity that does not implement Host throws instead.
	 */
	private val hostActivity: Host?
		get() {
			val activity = this.activity
			return when (activity) {
				null -> null
				is Host -> activity
				else -> throw IllegalStateException("Must be attached to an activity that implements the Host interface")
			}
		}

	/**
	 * Read through the host on every access rather than cached, so it is null whenever the
	 * fragment has no activity.
	 */
	private val presenter: WeatherLocationListPresenter?
		get() = hostActivity?.presenter

	private lateinit var swipeRefreshView: SwipeRefreshLayout
	private lateinit var recyclerView: RecyclerView
	private lateinit var touchHelper: StreamTouchHelper
	/**
	 * Assigned only in onActivityCreated; touch or presenter callbacks that arrive before that
	 * throw UninitializedPropertyAccessException.
	 */
	private lateinit var adapter: WeatherLocationAdapter

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val rootView = inflater.inflate(R.layout.fragment_weather_selection, container, false)
		// The safe cast yields null both for a missing id and for a view of another type, and
		// either case throws with the resource entry name in the message.
		swipeRefreshView = rootView.findViewById<View>(R.id.refreshLayout) as? SwipeRefreshLayout
			?: throw IllegalStateException(
				"Unable to find view with id " + rootView.resources.getResourceEntryName(R.id.refreshLayout) +
					" and type " + SwipeRefreshLayout::class.java.simpleName
			)
		swipeRefreshView.setOnRefreshListener { this.refreshConditions() }
		recyclerView = rootView.findViewById<View>(R.id.conditions_list) as? RecyclerView
			?: throw IllegalStateException(
				"Unable to find view with id " + rootView.resources.getResourceEntryName(R.id.conditions_list) +
					" and type " + RecyclerView::class.java.simpleName
			)
		recyclerView.apply {
			layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
			// Spacing values are multiplied by screen density, so 10 and 12 become 20 and 24
			// pixels at density 2.0.
			addItemDecoration(
				MarginItemDecoration(
					MarginItemDecoration.Spec.newSpec(10 * context.getDensity()),
					MarginItemDecoration.Spec.newSpec(12 * context.getDensity())
				)
			)
		}
		// The fragment passes itself as the Controller, so canMove, move, canDelete and delete
		// below decide the drag and swipe behaviour.
		touchHelper = StreamTouchHelper.attach(
			3, 12, recyclerView,
			requireContext().findDrawable(R.drawable.ic_delete_black_36dp),
			this
		)
		return rootView
	}

	override fun onResume() {
		super.onResume()

		// Older platform releases skip this refresh.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			adapter.refreshPushEnabled()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Dropping the listener, adapter and layout manager lets the view tree be released while
		// the fragment instance lives on.
		swipeRefreshView.setOnRefreshListener(null)
		recyclerView.adapter = null
		recyclerView.layoutManager = null
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// Checked before anything else is built, so a host that cannot add locations fails
		// immediately.
		val addContainer = activity as? WeatherUnitPresenter.LocationAdder
			?: throw IllegalStateException("Hosting activity must support adding a location")

		val weatherModule = MobileLocalNews.getWeatherModule()
		val pushModule = MobileLocalNews.getPushModule()
		val weatherNotificationManager = pushModule.pushManager.weatherManager

		val extensions = StreamExtensionBuilder()
			.weatherLocationList(
				this, weatherModule.state, weatherNotificationManager,
				weatherModule.service, addContainer
			)
			.tutorials(presenter)
			.createExtensions()

		val appThemeTinter = MobileLocalNews.getAppThemeTinter()
		swipeRefreshView.setColorSchemeColors(appThemeTinter.color)
		touchHelper.tintColor = appThemeTinter.color
		recyclerView.addItemDecoration(SelectedItemDecoration(appThemeTinter.color))

		adapter = WeatherLocationAdapter(extensions)
		adapter.addHook(StreamTintHook(appThemeTinter.color))
		recyclerView.adapter = adapter

		// Attached only after the adapter exists, because the View callbacks below write straight
		// to it.
		presenter?.attach(this)
	}

	override fun onDestroy() {
		super.onDestroy()
		presenter?.detach()
	}

	override fun canMove(position: Int): Boolean = StreamDataUtils.isMovable(adapter.getData(position))

	override fun move(source: Int, target: Int) {
		val sourceData = adapter.getData(source)
		val targetData = adapter.getData(target)
		// Only reports the request by data item; this class changes the adapter's order only in
		// moveLocations.
		presenter?.moveData(sourceData, targetData)
	}

	override fun canDelete(position: Int): Boolean = StreamDataUtils.isRouterRemovable(adapter.getData(position))

	override fun delete(position: Int) {
		presenter?.removeData(adapter.getData(position))
	}

	override fun focusLocation(data: WeatherLocationStreamData) {
		// A negative index means the location is not in the adapter, and no scroll happens.
		val position = adapter.indexOfLocation(data)
		if (position > -1) {
			recyclerView.smoothScrollToPosition(position)
		}
	}

	override fun setTutorial(tutorial: TutorialStreamData?) {
		// A null tutorial hides any tutorial currently shown.
		if (null != tutorial) {
			adapter.showTutorial(tutorial)
		} else {
			adapter.hideTutorial()
		}
	}

	override fun setWeatherLocations(locations: List<WeatherLocationStreamData>) {
		adapter.setLocations(locations)
	}

	override fun moveLocations(source: WeatherLocationStreamData, onto: WeatherLocationStreamData) {
		adapter.moveLocation(source, onto)
	}

	override fun removeLocation(victim: WeatherLocationStreamData) {
		adapter.removeLocation(victim)
	}

	override fun addLocation(location: WeatherLocationStreamData) {
		adapter.appendLocation(location)
	}

	override fun updateResolvedLocation() {
		hostActivity?.resolveCurrentLocation()
	}

	override fun onLocationSelected() {
		hostActivity?.onLocationSelected()
	}

	/**
	 * The spinner is stopped after a fixed 1200 ms delay, not when the presenters finish
	 * refreshing.
	 */
	private fun refreshConditions() {
		adapter.refreshPresenters()
		swipeRefreshView.postClosure(1200L) {
			isRefreshing = false
		}
	}
}
