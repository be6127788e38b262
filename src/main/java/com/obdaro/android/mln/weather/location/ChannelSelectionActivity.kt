/*
 * Screen for choosing weather location channels. It builds a WeatherLocationListPresenter from
 * push and alert state plus preference-backed ViewOptions, and hosts a WeatherSearchFragment in
 * R.id.search_fragment. When location permission is granted, resolveCurrentLocation reads a
 * location, records it, looks up a channel near it and then refreshes the search fragment. Picking
 * or finding a channel sets RESULT_LOCATION_SELECTED. onDestroy detaches the presenter and cancels
 * any pending location lookup.
 */
package com.obdaro.android.mln.weather.location

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.application.location.ObservableLocationService
import com.obdaro.android.mln.application.permission.LocationPermissionActivity
import com.obdaro.android.mln.application.permission.PermissionManager.Permission
import com.obdaro.android.mln.weather.location.items.TutorialStreamData
import com.obdaro.android.mln.weather.location.items.WeatherUnitPresenter
import com.obdaro.android.mln.weather.search.WeatherSearchFragment
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.google.android.material.appbar.AppBarLayout
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

class ChannelSelectionActivity : LocationPermissionActivity(),
	WeatherLocationListFragment.Host,
	WeatherSearchFragment.OnChannelFoundListener,
	WeatherUnitPresenter.LocationAdder {

	lateinit var _presenter: WeatherLocationListPresenter
	override val presenter: WeatherLocationListPresenter
		get() = _presenter

	private var resolveLocationSub: Subscription? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Returning here leaves _presenter uninitialized, which is why onDestroy checks
		// isInitialized before detaching.
		if (isFinishing || isExpiring) {
			return
		}
        val context = this
        val options = ViewOptions(context)

        val weatherAlertsEnabled = MobileLocalNews.getWeatherModule().isWeatherAlertsEnabled
        // `and` is Kotlin's non-short-circuit AND, so both values are always read; the state is
        // shown only when the device supports push and weather alerts are enabled.
        val showState =
				MobileLocalNews.getPushModule().doesDeviceSupportPush() and weatherAlertsEnabled

        _presenter = WeatherLocationListPresenter(
				showState,
				MobileLocalNews.getPushModule().pushManager,
				MobileLocalNews.getWeatherModule().getState(),
				options,
				this)
		setContentView(R.layout.activity_channel_selection)
		val appThemeTinter = MobileLocalNews.getAppThemeTinter()
		val toolbarStub = findViewById<ViewStub>(R.id.toolbar_stub)
		// The themed inflater must be set before inflate(), otherwise the toolbar would be built
		// with the default inflater and miss the app theme.
		toolbarStub.layoutInflater = appThemeTinter.inflater(context)
		toolbarStub.inflate()
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)
		val toolbarFrame = findViewById<FrameLayout>(R.id.toolbar_frame)
		val appBarLayoutParams = toolbarFrame.layoutParams as? AppBarLayout.LayoutParams
		// A scrollFlags value of 0 keeps the toolbar fixed instead of scrolling away; the safe
		// cast makes this a no-op if the frame's params are not AppBarLayout params.
		appBarLayoutParams?.scrollFlags = 0
		// After recreation the fragment manager restores the search fragment itself, so adding it
		// only on a fresh start avoids a second copy.
		if (savedInstanceState == null) {
			supportFragmentManager.beginTransaction()
				.replace(R.id.search_fragment, WeatherSearchFragment.newInstance(false))
				.commit()
		}

		supportActionBar?.apply {
			setDisplayShowTitleEnabled(true)
			setDisplayHomeAsUpEnabled(true)
		}
		appThemeTinter.tintActivity(this, toolbar)
	}

	override fun onDestroy() {
		super.onDestroy()
		if (::_presenter.isInitialized) {
			_presenter.detach()
		}
		// Unsubscribing stops the location callbacks from touching this activity after it is
		// destroyed.
		resolveLocationSub?.unsubscribe()
		resolveLocationSub = null
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			android.R.id.home -> {
				finish()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onLocationSelected() {
		setResult(RESULT_LOCATION_SELECTED)
		finish()
	}

	override fun resolveCurrentLocation() {
        val weatherModule = MobileLocalNews.getWeatherModule()
		// A weak reference keeps the Rx chain from holding the activity, so contextRef may be null
		// if it has been collected.
		val contextRef: Context? by CheckedWeakRef(this)
		// Chain: wait up to 1 second for a location, store it as the detected location, keep only
		// the first geo-search result, then switch to the main thread for UI work. A failure at
		// any stage ends in the error handler.
		resolveLocationSub = ObservableLocationService(this)
			.getLocation(1, TimeUnit.SECONDS)
			.doOnNext {
				MobileLocalNews.getInstance(contextRef).setDetectedLocation(it)
			}
			.flatMap { weatherModule.searchByGeo(it, contextRef).first() }
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({
				weatherModule.getState().setResolvedLocationChannel(it)
				refreshSearch()
			}, {
				// unableToGetLocation also refreshes the search, so the fragment updates on both
				// success and failure.
				unableToGetLocation()
				Timber.w(it, "Failed to resolve channel from location")
			})
	}

	override fun addLocation() {
		// If the fragment is missing or of another type, nothing happens.
		supportFragmentManager
			.findFragmentById(R.id.search_fragment).let { frag ->
				if (frag is WeatherSearchFragment) {
					frag.expandSearch()
				}
			}
	}

	override fun onGetUserLocation() {
		when {
			// Skips a second permission request while one is already pending.
			isRequesting(this) -> Timber.e("already requesting permission")
			else -> requestPermission(Permission.LOCATION, this)
		}
	}

	override fun onPermissionStatus(permission: Permission, status: Permission.Status) {
		when (permission) {
			Permission.LOCATION -> when (status) {
				Permission.Status.GRANTED -> {
					// The location-request tutorial item is dismissed before the lookup starts.
					_presenter.dismissData(TutorialStreamData.REQUEST_LOCATION)
					resolveCurrentLocation()
				}
				Permission.Status.DENIED -> {
					needLocationPerms()
					refreshSearch()
				}
				else -> {
				}
			}

			else -> throw IllegalArgumentException("Permission status was updated" +
					" for an unknown permission type $permission")
		}
	}

	override fun onChannelSearchComplete() {
		// not using this callback just now
	}

	override fun onChannelFound(channel: WeatherContentChannel) {
		// Unlike onLocationSelected, the activity stays open, so more channels can be added while
		// the result already reports a selection.
		setResult(RESULT_LOCATION_SELECTED)
		_presenter.addChannel(channel)
	}

	private fun unableToGetLocation() {
		Toast.makeText(this, R.string.failed_to_get_location, Toast.LENGTH_SHORT).show()
		refreshSearch()
	}

	private fun needLocationPerms() {
		Toast.makeText(this, R.string.need_location_perms, Toast.LENGTH_SHORT).show()
		refreshSearch()
	}

	private fun refreshSearch() {
		supportFragmentManager.findFragmentById(R.id.search_fragment).let {
			if (it !is WeatherSearchFragment) return
			// Passes the most recently stored detected location, which may be the one set in
			// resolveCurrentLocation.
			it.refreshSearch(MobileLocalNews.getDetectedLocation())
		}
	}

	companion object {
		@JvmStatic
		fun newIntent(context: Context): Intent =
			Intent(context, ChannelSelectionActivity::class.java)

		/**
		 * The result code reuses a resource id value.
		 */
		const val RESULT_LOCATION_SELECTED = R.id.channel_selection_activity_channel_selected
	}

    class ViewOptions(context: Context) : WeatherLocationListPresenter.ViewOptions {
        /**
         * Held weakly; once the context is gone, prefs is null, the getters return false and the
         * setters do nothing.
         */
        private val contextRef: Context? by WeakRef(context)

        private val prefs: SharedPreferences?
            get() = contextRef?.let { MobileLocalNews.getSharedPreferences(it) }

        override var shouldShowAlert: Boolean
            get() = prefs?.let { Persistence.shouldShowWeatherTutorial(it) } == true
            set(value) {
                prefs?.let { Persistence.setShowWeatherTutorial(it, value) }
            }

        override var shouldShowLocation: Boolean
            get() = prefs?.let { Persistence.shouldShowLocationTutorial(it) } == true
            set(value) {
                prefs?.let { Persistence.setShowLocationTutorial(it, value) }
            }
    }
}
