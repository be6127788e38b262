/*
 * Hosts a radar screen: it inflates the layout, tints its controls with the app theme, builds a
 * BaronsLayerPresenter and, unless a channel id was passed in, a WeatherConditionsPresenter. The
 * presenter pushes state in through the BaronsLayerPresenter.View overrides, which mostly hand it
 * on to BaronsMapManager. User input from the buttons, the bottom-sheet dialogs, the conditions
 * widget and map long-clicks goes back to the presenters. Views are bound in onCreateView,
 * presenters are created in onActivityCreated, and the layer presenter is attached in onStart and
 * detached in onStop. The map view and map manager extension receive the lifecycle calls forwarded
 * to them here.
 */
package com.obdaro.android.mln.weather.radar.barons.mvp

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.HapticFeedbackConstants
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.baronservices.velocityweather.Map.WeatherMap
import com.baronservices.velocityweather.Map.WeatherMapView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment
import com.obdaro.android.mln.weather.location.ChannelSelectionActivity
import com.obdaro.android.mln.weather.radar.ConditionsInteractor
import com.obdaro.android.mln.weather.radar.RadarProvider
import com.obdaro.android.mln.weather.radar.barons.BaronsLayer
import com.obdaro.android.mln.weather.radar.barons.BaronsMapManager
import com.obdaro.android.mln.weather.radar.barons.WeatherStateInteractor
import com.obdaro.android.mln.weather.radar.conditions.GoogleMapMarkerManager
import com.obdaro.android.mln.weather.radar.conditions.RadarConditionsView
import com.obdaro.android.mln.weather.radar.conditions.RadarConditionsViewHolder
import com.obdaro.android.mln.weather.radar.conditions.WeatherConditionsPresenter
import com.obdaro.android.mln.weather.radar.settings.MapLayerPreferenceFragment
import com.obdaro.android.mln.weather.radar.settings.MapSettingsPreferenceFragment
import com.obdaro.android.mln.weather.radar.settings.MapType
import com.obdaro.android.mln.weather.radar.settings.RadarSettings
import com.obdaro.android.tools.view.ScaleVisibilityAnimator
import com.obdaro.mlndata.content.SubcategoryType
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import timber.log.Timber

/**
 * Finds a child view of the given type, failing loudly when it is missing or of another type.
 */
private inline fun <reified T : View> View.requireViewOfType(id: Int): T =
    findViewById<View>(id) as? T
        ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

/**
 * A [Fragment] that will display the Barons weather radar.
 */
class BaronsRadarFragment :
    SubcategoryBaseFragment(),
    RadarConditionsView.ConditionsListener,
    MapLayerPreferenceFragment.OnLayerChangeListener,
    MapSettingsPreferenceFragment.OnMapSettingsChangedListener,
    BaronsLayerPresenter.View,
    WeatherMap.OnWeatherMapLongClickListener {

    // Its icon is switched between play and pause by setAnimating.
    private lateinit var animationButton: FloatingActionButton
    private lateinit var layerSelectButton: FloatingActionButton

    // The bar is shown and hidden through progressVisibilityAnimator rather than by setting its
    // visibility directly.
    private lateinit var animationProgressBar: ProgressBar
    private lateinit var progressVisibilityAnimator: ScaleVisibilityAnimator

    // The map view needs its lifecycle forwarded (onCreate, onResume, onPause, onDestroy,
    // onLowMemory, onSaveInstanceState), which the overrides below do.
    private lateinit var mapView: WeatherMapView
    private lateinit var mapManager: BaronsMapManager

    private lateinit var conditionsViewHolder: RadarConditionsViewHolder
    // Stays null when a locked channel id was supplied; it is only created in onActivityCreated.
    private var conditionsPresenter: WeatherConditionsPresenter? = null

    // Assigned in onActivityCreated, so onStart and every listener callback rely on that having
    // run first.
    private lateinit var presenter: BaronsLayerPresenter

    // Read once when the fragment is constructed and used for every tint below.
    private val theme = MobileLocalNews.getAppThemeTinter()
    // Holds only the most recently shown dialog; while it is visible, new layer or settings dialog
    // requests are dropped.
    private var pendingDialog: DialogFragment? = null
    // Stops a second activity launch (channel selection or current conditions) from a double tap;
    // it is cleared in onPause, because launching an activity pauses this fragment.
    private var hasPendingActivityLaunch: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu would not be called and the settings item would never
        // appear.
        setHasOptionsMenu(true)
    }

    // The layout is inflated without attaching it to the container, then each required view is
    // bound, failing fast if one is missing.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(
        R.layout.fragment_barons_weather,
        container,
        false
    ).also { view ->
        animationButton = view.requireViewOfType<FloatingActionButton>(R.id.action_button).apply {
            // The animation button's icon and ripple both use the theme colour.
            supportImageTintList = ColorStateList.valueOf(theme.color)
            rippleColor = theme.color
        }

        layerSelectButton = view.requireViewOfType<FloatingActionButton>(R.id.layer_button).apply {
            colorFilter = theme.tintFilter()
            rippleColor = theme.color
        }

        animationProgressBar = view.requireViewOfType<ProgressBar>(R.id.animation_progress).also {
            // The progress drawable is tinted with the same theme filter as the layer button.
            val progressDrawable = it.progressDrawable
            progressDrawable.colorFilter = theme.tintFilter()
        }
        progressVisibilityAnimator = ScaleVisibilityAnimator(animationProgressBar)

        mapView = view.requireViewOfType(R.id.radar_view)
        // On recreation, restores the nested map bundle written in onSaveInstanceState; on first
        // creation this is null.
        mapView.onCreate(savedInstanceState?.getBundle(SS_MAP_SAVED_STATE))
        // Markers go onto the Google MapView nested inside the weather map view, looked up by its
        // inner id.
        val markerManager = GoogleMapMarkerManager(mapView.requireViewOfType<MapView>(R.id.wm_WeatherMapView_GoogleMapView))
        mapManager = BaronsMapManager(mapView, animationProgressBar)

        // The conditions widget is wrapped with the marker manager so the holder can drive both.
        conditionsViewHolder = view.requireViewOfType<RadarConditionsView>(R.id.conditions_widget)
            .let { RadarConditionsViewHolder(it, markerManager) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Present only when newInstance was given a non-null channel id.
        val lockedChannelId = arguments?.getString(ARGS_LOCKED_CHANNEL_ID)
        val weatherModule = MobileLocalNews.getWeatherModule()
        val weatherManager = MobileLocalNews.getPushModule().pushManager.weatherManager
        // Any other radar provider type throws, so this screen cannot run without a Barons
        // configuration.
        val radarConfig = weatherModule.radarProvider as? RadarProvider.Barons
                ?: throw IllegalStateException("Unable to create Barons Radar Fragment without a Barons Radar Provider")

        presenter =
                BaronsLayerPresenter(
                        productConfig = radarConfig.productConfig,
                        savedState = requireContext().let { RadarSettings.Preferences.from(it, RadarProvider.ProviderName.BARON) },
                        weatherStateInteractor = WeatherStateInteractor.Impl(weatherModule.state, weatherManager),
                        lockedLocationId = lockedChannelId
                )

        // For example, newInstance() leaves the id null, so conditions are created and shown;
        // newInstance("x") hides the widget and leaves conditionsPresenter null.
        if (lockedChannelId == null) {
            Timber.i("enabling current conditions because we are not locking the location")
            conditionsPresenter =
                    WeatherConditionsPresenter(
                            interactor = ConditionsInteractor.Impl(weatherModule.discovery, weatherModule.service),
                            weatherState = weatherModule.state
                    )
            conditionsViewHolder.isShowing = true
        } else {
            Timber.i("disabling current conditions and marker because the location is locked")
            conditionsViewHolder.isShowing = false
        }

        // This must come after isShowing is set, since setListeningToViews reads it to decide
        // whether to register the long-click and conditions listeners.
        setListeningToViews(true)
    }

    override fun onStart() {
        super.onStart()
        presenter.attach(this)
        conditionsPresenter?.attach(conditionsViewHolder)
    }

    override fun onResume() {
        super.onResume()
        mapManager.mapExt.onResume()
        mapView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map view writes its state into a fresh bundle, stored under SS_MAP_SAVED_STATE and
        // read back in onCreateView.
        val mapViewBundle = Bundle().also(mapView::onSaveInstanceState)
        outState.putBundle(SS_MAP_SAVED_STATE, mapViewBundle)
    }

    override fun onPause() {
        super.onPause()
        mapManager.mapExt.onPause()
        mapView.onPause()
        // Reaching onPause means any launched activity has taken over, so the launch guard is
        // reset for when the user returns.
        hasPendingActivityLaunch = false
    }

    override fun onStop() {
        super.onStop()
        presenter.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapManager.mapExt.onDestroy()
        mapView.onDestroy()
        // Clears every listener that setListeningToViews(true) registered.
        setListeningToViews(false)
        conditionsViewHolder.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the one used in openLocationSelect; the result code is compared
        // against a resource id. On a match, the presenter is asked to recenter the map.
        if (requestCode == 1 && resultCode == R.id.channel_selection_activity_channel_selected) {
            Timber.i("forcing channel update because a channel was selected")
            presenter.requestMapCenterUpdate()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The item is only added while a context is available; its icon is tinted with the theme's
        // invertible filter.
        context?.let {
            val settings = ContextCompat.getDrawable(it, R.drawable.icon_menu_settings)
            settings?.colorFilter = theme.invertibleColorFilter()
            menu.add(0, R.id.weather_radar_settings, 0, R.string.weather_fragment_radar_settings)
                    .setIcon(settings)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Delegates to presenter.configureMap() and then returns false, so the selection is
            // not reported as consumed.
            R.id.weather_radar_settings -> false.also { presenter.configureMap() }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun setMapCenter(center: LatLng) {
        // The zoom is fixed at 7. The conditions presenter, when there is one, is told the
        // location did not come from the user.
        mapManager.setViewport(target = center, zoom = 7f)
        conditionsPresenter?.setLocation(location = center, fromUser = false)
    }

    override fun setPrimaryLayer(primary: BaronsLayer) {
        mapManager.primaryLayer = primary
    }

    override fun setSecondaryLayers(secondary: Set<BaronsLayer>) {
        mapManager.secondaryLayers = secondary
    }

    // For example, true shows the progress bar and the pause icon, false hides the bar and shows
    // play; either way the map manager's flag is set to match.
    override fun setAnimating(isAnimating: Boolean) {
        if (isAnimating) {
            progressVisibilityAnimator.visibility = View.VISIBLE
            animationButton.setImageResource(R.drawable.icon_radar_pause)
        } else {
            progressVisibilityAnimator.visibility = View.GONE
            animationButton.setImageResource(R.drawable.icon_radar_play)
        }
        mapManager.isAnimating = isAnimating
    }

    override fun setOpacity(alpha: Float) {
        mapManager.opacity = alpha
    }

    override fun setMapType(mapType: MapType) {
        mapManager.mapType = mapType
    }

    override fun openLocationSelect() {
        // A launch is skipped while a previous one is pending; request code 1 is what
        // onActivityResult checks for.
        if (!hasPendingActivityLaunch) {
            context?.also {
                startActivityForResult(ChannelSelectionActivity.newIntent(it), 1)
                hasPendingActivityLaunch = true
            }
        }
    }

    override fun openLayerSelection(layerSelect: BaronsLayerPresenter.LayerSelectionData) {
        // Drops the request while the last shown dialog is still visible.
        if(pendingDialog?.isVisible == true) {
            Timber.i("ignoring request to open layer selection while another request is already in progress")
        } else {
            // Presenter layer data is mapped to preference models; null secondaries become an
            // empty set.
            val primary = layerSelect.primaryLayers.map { MapLayerPreferenceFragment.Layer(it.label, it.code) }
            val secondary =
                    layerSelect.secondaries?.map { (selected, layer) ->
                        MapLayerPreferenceFragment.SelectableLayer(layer.label, layer.code, selected)
                    }.orEmpty().toSet()

            // The sheet height comes from a dimension resource only when a context exists; the
            // built dialog is shown under its tag and remembered as pendingDialog.
            MapLayerPreferenceFragment.bottomDialog(layerSelect.primaryIndex, primary) {
                context?.let {
                    heightPx = it.resources.getDimension(R.dimen.map_layer_selector_height).toInt()
                }
                secondaryLayers = secondary
            }.build()
                .also { it.show(childFragmentManager, MAP_LAYER_PICKER_TAG) }
                .also { pendingDialog = it }
        }
    }

    override fun openMapSettings(mapType: MapType, opacity: Float) {
        if(pendingDialog?.isVisible == true) {
            Timber.i("ignoring request to open map settings while another request is already in progress")
        } else {
            MapSettingsPreferenceFragment.bottomDialog(mapType, opacity)
                .build()
                .also { it.show(childFragmentManager, MAP_SETTINGS_PICKER_TAG) }
                .also { pendingDialog = it }
        }
    }

    override fun getSubcatType(): SubcategoryType = SubcategoryType.RADAR

    // Registers or clears every view and map listener, so clicks reach the presenter only between
    // onActivityCreated and onDestroy.
    private fun setListeningToViews(enable: Boolean) {
        Timber.d("Setting view listeners to enable=%s", enable)
        when {
            enable -> {
                animationButton.setOnClickListener { presenter.toggleAnimation() }
                layerSelectButton.setOnClickListener { presenter.selectLayers() }

                // The long-click and conditions listeners are registered only when the widget is
                // showing, which is exactly when conditionsPresenter exists.
                if (conditionsViewHolder.isShowing) {
                    conditionsViewHolder.listener = this
                    mapManager.setOnLongClickListener(this)
                }

                // When the map manager reports that animation has stopped, the presenter is told
                // so its state matches the map.
                mapManager.onAnimationChangedListener = { isAnimating ->
                    if (!isAnimating) presenter.stopAnimation()
                }
            }
            else -> {
                animationButton.setOnClickListener(null)
                layerSelectButton.setOnClickListener(null)
                conditionsViewHolder.listener = null
                mapManager.setOnLongClickListener(null)
                mapManager.onAnimationChangedListener = null
            }
        }
    }

    override fun onWeatherMapLongClick(location: LatLng?) {
        // Throws if no conditions presenter exists; setListeningToViews only registers this
        // listener when the widget is showing.
        val presenter = conditionsPresenter
            ?: throw IllegalStateException("OnWeatherMapLongClick was listening for interactions when we didn't have a presenter configured")
        mapView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        // Gives haptic feedback, then moves the conditions lookup to the pressed point, marked as
        // a user choice.
        presenter.setLocation(location, fromUser = true)
    }

    override fun onSelectLocationClick() {
        presenter.selectLocation()
    }

    override fun onConditionsClick() {
        // Shares the launch guard with openLocationSelect, so opening conditions blocks another
        // launch until onPause.
        if (!hasPendingActivityLaunch) {
            // null should be impossible here because it is listening only when the conditions presenter was created
            conditionsPresenter?.openCurrentConditions()
            hasPendingActivityLaunch = true
        }
    }

    override fun onMapTypeChanged(fragment: MapSettingsPreferenceFragment, mapType: MapType) {
        presenter.setMapType(mapType)
    }

    override fun onOpacityChanged(fragment: MapSettingsPreferenceFragment, opacity: Float) {
        presenter.setOpacity(opacity)
    }

    override fun onPrimaryLayerChanged(preferenceFragment: MapLayerPreferenceFragment, selectedPrimary: MapLayerPreferenceFragment.Layer) {
        // Only the layer code is passed on; the presenter resolves it.
        presenter.setPrimary(code = selectedPrimary.code)
    }

    override fun onSecondaryLayerChanged(preferenceFragment: MapLayerPreferenceFragment, selectedSecondaryLayers: Set<MapLayerPreferenceFragment.SelectableLayer>) {
        // The selected secondary layers are reduced to their codes before reaching the presenter.
        presenter.setSecondaryLayers(selectedSecondaryLayers.map { it.code })
    }

    companion object {
        private const val ARGS_LOCKED_CHANNEL_ID = "ARGS_KEY_LOCKED_LOCATION"
        private const val SS_MAP_SAVED_STATE = "SS_MAP_SAVED_STATE"

        private const val MAP_LAYER_PICKER_TAG = "MAP_LAYER_PICKER_TAG"
        private const val MAP_SETTINGS_PICKER_TAG = "MAP_SETTINGS_PICKER_TAG"

        @JvmStatic
        fun newInstance(channelId: String? = null): BaronsRadarFragment =
            BaronsRadarFragment().apply {
                arguments = Bundle().apply {
                    if (channelId != null) {
                        putString(ARGS_LOCKED_CHANNEL_ID, channelId)
                    }
                }
            }
    }
}
