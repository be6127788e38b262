/*
 * Shows a weather radar on a WSI map view and keeps the map, its playback controls, the legend and
 * a conditions widget in step with two view models. onCreateView sets the API key, inflates the
 * map and clears the ready flag. When onMapReady sees the map both ready and authorized, isReady
 * turns true. onReadyChanged then shows the controls, installs the map delegate, attaches the
 * conditions presenter and publishes the available layer and overlay names. Map type, layer and
 * overlay settings from the activity-scoped settings model are combined with isReady through gate
 * before they reach the map. The binding, view holder and presenter live from onCreateView to
 * onDestroyView, and the nullable map accessors return null outside that span.
 */
package com.obdaro.android.mln.weather.radar.twc

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.databinding.FragmentTwcRadarBinding
import com.obdaro.android.mln.weather.location.ChannelSelectionActivity
import com.obdaro.android.mln.weather.radar.ConditionsInteractor
import com.obdaro.android.mln.weather.radar.conditions.RadarConditionsView
import com.obdaro.android.mln.weather.radar.conditions.RadarConditionsViewHolder
import com.obdaro.android.mln.weather.radar.conditions.WeatherConditionsPresenter
import com.obdaro.android.tools.view.ScaleVisibilityAnimator
import com.obdaro.mlndata.weather.service.WeatherService
import com.google.android.gms.maps.model.LatLng
import com.ixrotor.android.mln.kotlin.extensions.lifecycle.gate
import com.weather.pangea.event.MapLongTouchEvent
import com.wsi.mapsdk.drawOverlays.WSIStylerMeta
import com.wsi.mapsdk.map.WSIMap
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode
import com.wsi.mapsdk.map.WSIMapSelectMode
import com.wsi.mapsdk.map.WSIMapType
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.utils.WCameraPosition
import com.wsi.mapsdk.utils.WLatLng
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Implements ConditionsListener so that clicks in the conditions widget reach
 * onSelectLocationClick and onConditionsClick, because the view holder's listener is set to this
 * fragment.
 */
class TwcRadarFragment : Fragment(), RadarConditionsView.ConditionsListener {
    private val viewModel: TwcRadarViewModel by viewModels()
    /**
     * This model is scoped to the activity, so the settings survive while this fragment's view is
     * recreated, and other fragments of the same activity can share it.
     */
    private val settingsModel: TwcRadarSettingsViewModel by activityViewModels()

    private var binding: FragmentTwcRadarBinding? = null
    private var progressVisibilityAnimator: ScaleVisibilityAnimator? = null
    /**
     * Formats frame times for the timestamp label, giving text such as "Tue 03:05 PM EST". The US
     * locale keeps day and AM/PM names in English.
     */
    private val timeStampFormat = SimpleDateFormat("EEE hh:mm a zz", Locale.US)
    private var conditionsViewHolder: RadarConditionsViewHolder? = null
    private var conditionsPresenter: WeatherConditionsPresenter? = null

    /**
     * Both accessors are derived from binding, so they become null once onDestroyView clears it,
     * and every call made through them is then skipped.
     */
    private val mapView: WSIMapView? get() = binding?.mapView
    private val wsiMap: WSIMap? get() = binding?.mapView?.wsiMap

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context

        // A recreated view reuses the same view model, so the ready flag is cleared here. The new
        // map must then report ready through onMapReady instead of the previous true value being
        // reused.
        viewModel.setReady(false)

        // The key is required: newInstance always supplies one, and a fragment built any other way
        // without it throws here.
        val key = requireArguments().getString(ARG_API_KEY)
                ?: throw IllegalStateException("Must specify an api key")
        // The key is set and the map is initialised before the binding inflates the map view, and
        // this order is kept.
        WSIMapView.setApiKey(context, key)
        WSIMapView.initBeforeCreate(context)

        val binding = FragmentTwcRadarBinding.inflate(inflater, container, false)
        binding.mapView.apply {
            // The map view needs the fragment's lifecycle forwarded by hand. This onCreate is
            // matched by the onStart, onResume, onPause, onStop, onSaveInstanceState, onLowMemory
            // and onDestroy calls below.
            onCreate(savedInstanceState)
            setOnMapReadyCallback(::onMapReady)
        }

        progressVisibilityAnimator = ScaleVisibilityAnimator(binding.controls.animationProgress)

        conditionsViewHolder = RadarConditionsViewHolder(binding.controls.conditionsWidget, TwcMapMarkerManager(binding.mapView))
                .also { holder -> holder.listener = this }

        // The controls stay hidden until onReadyChanged(true) makes them visible.
        binding.controls.root.visibility = View.GONE

        this.binding = binding
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // Every observer uses viewLifecycleOwner, so each stops when the view is destroyed and a
        // recreated view registers fresh ones.
        val isReady = viewModel.isReady
        isReady.observe(viewLifecycleOwner, ::onReadyChanged)
        viewModel.location.observe(viewLifecycleOwner, ::onLocationChanged)
        viewModel.units.observe(viewLifecycleOwner, ::onUnitsChanged)
        // distinctUntilChanged drops repeats of the same value, so setLooping and the looping
        // handler run only on a real change.
        viewModel.animationState.distinctUntilChanged().observe(viewLifecycleOwner, ::onAnimationStateChanged)
        viewModel.isLooping.distinctUntilChanged().observe(viewLifecycleOwner, ::onLoopingChanged)
        viewModel.loopProgress.observe(viewLifecycleOwner, ::onLoopProgressChanged)

        isReady.gate(settingsModel.mapType).observe(viewLifecycleOwner, ::onMapTypeChanged)
        isReady.gate(settingsModel.layer).observe(viewLifecycleOwner, ::onLayerChanged)
        isReady.gate(settingsModel.overlays).observe(viewLifecycleOwner, ::onOverlaysChanged)

        // When app loading is not complete, the presenter stays null and the view model gets no
        // manager, override or state. Every conditionsPresenter call below is then skipped.
        if (MobileLocalNews.isLoadingComplete()) {
            val weatherModule = MobileLocalNews.getWeatherModule()
            val weatherState = weatherModule.state
            val weatherManager = MobileLocalNews.getPushModule().pushManager.weatherManager
            val themeTinter = MobileLocalNews.getAppThemeTinter()

            binding?.controls?.apply {
                actionButton.supportImageTintList = ColorStateList.valueOf(themeTinter.color)
                actionButton.rippleColor = themeTinter.color

                layerButton.supportImageTintList = ColorStateList.valueOf(themeTinter.color)
                layerButton.rippleColor = themeTinter.color

                animationProgress.progressDrawable.colorFilter = themeTinter.tintFilter()
            }

            conditionsPresenter =
                WeatherConditionsPresenter(ConditionsInteractor.Impl(weatherModule.discovery, weatherModule.service), weatherState)

            viewModel.setManager(weatherManager)
            // The channel override comes from the arguments and may be null.
            viewModel.setOverride(arguments?.getString(ARG_CHANNEL_ID))
            viewModel.setWeatherState(weatherState)
        }

        // While the view model reports that it is locked, the conditions widget is hidden.
        viewModel.isLocked.observe(viewLifecycleOwner) {
            conditionsViewHolder?.isShowing = !it
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        context?.let {
            val drawable = ContextCompat.getDrawable(it, R.drawable.icon_menu_settings)?.apply {
                colorFilter = MobileLocalNews.getAppThemeTinter().invertibleColorFilter()
            }
            // This item appears only after onReadyChanged calls setHasOptionsMenu(true).
            menu.add(
                Menu.NONE,
                R.id.weather_radar_settings,
                Menu.NONE,
                R.string.weather_fragment_radar_settings
            ).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (super.onOptionsItemSelected(item)) return true

        return when (item.itemId) {
            R.id.weather_radar_settings -> {
                // The settings dialog is shown as a child fragment with the tag "SETTINGS".
                TwcRadarSettingsFragment.forSettings().build().show(childFragmentManager, "SETTINGS")
                true
            }
            else -> false
        }
    }


    private fun onReadyChanged(isReady: Boolean) {
        Timber.i("Map reports ready = $isReady (activity = ${this.activity != null})")
        // The options menu follows readiness, so the settings item is hidden while the map is not
        // ready.
        setHasOptionsMenu(isReady)
        // Returns early when the view has already been destroyed.
        val binding = this.binding ?: return

        if (isReady) {
            binding.controls.root.visibility = View.VISIBLE

            wsiMap?.apply {
                // The delegate gets the view model and is cleared in onDestroyView before the map
                // is destroyed.
                delegate = TwcMapDelegate(viewModel)
            }

            conditionsViewHolder?.let {
                conditionsPresenter?.attach(it)
            }

            // Only layer names are published. onLayerChanged later finds the matching layer object
            // by comparing these names.
            val availableLayers = binding.mapView.wsiMap.availableRasterLayers.map { it.name }
            settingsModel.setAvailableLayers(availableLayers)

            val availableOverlays = binding.mapView.wsiMap.allGeoOverlays.map { it.name }
            settingsModel.setAvailableOverlays(availableOverlays)
        }
    }

    private fun onLocationChanged(location: TwcRadarViewModel.Location) {
        // The camera moves only for locations marked fromState, for example at zoom 7.0. For any
        // other location, such as one set by a long touch, the camera stays where it is, and the
        // presenter receives true as its second argument.
        if (location.fromState) {
            Timber.d("Setting camera to %s", location)
            val cameraPosition = WCameraPosition.newLatLngZoom(
                WLatLng(location.latitude, location.longitude),
                DEFAULT_LOCATION_ZOOM
            )

            wsiMap?.moveCamera(cameraPosition)
        }
        conditionsPresenter?.setLocation(LatLng(location.latitude, location.longitude), !location.fromState)
    }

    private fun onUnitsChanged(units: WeatherService.Units) {
        // This is a static flag, so it affects every map in the process. updateLegend reads it
        // back when it picks the legend name.
        WSIStylerMeta.englishUnits = units == WeatherService.Units.IMPERIAL
        // The active layer is reset so that the legend is rebuilt for the new units.
        mapView?.let(::reloadLayer)
        conditionsPresenter?.refreshUnits()
    }

    private fun onAnimationStateChanged(state: TwcRadarViewModel.AnimationState) {
        Timber.d("Animation state is now $state")
        // The button shows the action that is available next: play while PAUSED and pause while
        // PLAYING. LOADING only swaps in the hourglass icon and leaves the looping mode unchanged.
        val resId =
            when (state) {
                TwcRadarViewModel.AnimationState.PAUSED -> {
                    mapView?.let { setLooping(it, false) }
                    R.drawable.icon_radar_play
                }
                TwcRadarViewModel.AnimationState.PLAYING -> {
                    mapView?.let { setLooping(it, true) }
                    R.drawable.icon_radar_pause
                }
                TwcRadarViewModel.AnimationState.LOADING -> R.drawable.hourglass_empty_white_24
            }

        binding?.controls?.actionButton?.setImageResource(resId)
    }

    private fun onLoopingChanged(isLooping: Boolean) {
        if (!isLooping) {
            // When looping stops, the layer snaps to the latest frame at or before the current
            // time.
            wsiMap?.setActiveRasterLayerTilesTime(System.currentTimeMillis(), WSIMapSelectMode.FLOOR)
        }

        progressVisibilityAnimator?.visibility = if (isLooping) View.VISIBLE else View.GONE
        binding?.let(::updateLegend)
    }

    private fun onLoopProgressChanged(progress: TwcRadarViewModel.LoopProgress) {
        binding?.apply {
            // When there is no frame time, the label shows "--:--".
            timestamp.text = progress.frameMillis?.let(timeStampFormat::format) ?: "--:--"
            controls.animationProgress.apply {
                // Both max and secondaryProgress equal totalFrames, so the secondary track fills
                // the bar. For example, with 10 frames and frame 4, the primary progress covers
                // 40% of the bar.
                max = progress.totalFrames
                secondaryProgress = progress.totalFrames
                setProgress(progress.frame)
            }
        }
    }

    private fun onMapTypeChanged(mapType: WSIMapType) {
        Timber.d("Setting map type to %s", mapType)
        wsiMap?.mapType = mapType
    }

    private fun onLayerChanged(layer: TwcRadarSettingsViewModel.Layer) {
        // If there is no layer set, use the layer specified. Otherwise, a change in opacity will not be tracked because the layer is null
        val wsiMap = wsiMap ?: throw IllegalStateException("Attempting to set active layer without a configured map")
        // Both lookups throw when the view is gone, so this handler relies on being called while
        // the binding exists.
        val mapView = mapView ?: throw IllegalStateException("Attempting to set active layer without a configured map")

        // The layer is replaced only when its name changes. first throws if the name is not among
        // availableRasterLayers.
        if (layer.name != wsiMap.activeRasterLayer?.name) {
            Timber.i("Updating layer to ${layer.name}")
            val activeLayer = wsiMap.availableRasterLayers.first { unwrapped ->
                unwrapped.name == layer.name
            }
            wsiMap.setActiveRasterLayer(activeLayer, mapView)
            wsiMap.setActiveRasterLayerTilesTime(System.currentTimeMillis(), WSIMapSelectMode.FLOOR)
        }

        // Opacity is converted to a transparency percentage. For example, opacity 0.75 gives 100 *
        // 0.25 = 25, and toInt truncates any fraction.
        val transparency = (100 * (1 - layer.opacity)).toInt()
        Timber.i("Setting layer transparency to $transparency")
        // Transparency is applied on every call, so a change to opacity alone still reaches the
        // map.
        wsiMap.activeRasterLayer?.let { activeLayer ->
            wsiMap.setActiveRasterLayerTransparency(activeLayer, transparency)
        }

        binding?.let(::updateLegend)
    }

    private fun onOverlaysChanged(active: Set<String>) {
        // Each overlay is switched on or off according to whether its name is in the set. The set
        // therefore describes the full desired state, and an empty set turns every overlay off.
        mapView?.let { mapView ->
            wsiMap?.let { wsiMap ->
                wsiMap.allGeoOverlays.forEach { overlay ->
                    if (active.contains(overlay.name)) {
                        overlay.turnOnOverlay(mapView)
                    } else {
                        overlay.turnOffOverlay(mapView)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
        // Registering on the map's event bus is what delivers MapLongTouchEvent to onMapLongTouch.
        // onStop unregisters it, so long touches are handled only while the fragment is started.
        wsiMap?.eventBus?.register(this@TwcRadarFragment)

        // The click listeners are set here and removed in onStop, so taps take effect only while
        // the fragment is started.
        binding?.controls?.actionButton?.setOnClickListener {
            viewModel.togglePlay()
        }
        binding?.controls?.layerButton?.setOnClickListener {
            TwcRadarSettingsFragment.forLayers().build().show(childFragmentManager, "LAYERS")
        }

    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }


    override fun onStop() {
        super.onStop()
        binding?.controls?.actionButton?.setOnClickListener(null)

        binding?.controls?.layerButton?.setOnClickListener(null)

        mapView?.onStop()

        // Unregistering here mirrors the registration in onStart.
        wsiMap?.eventBus?.unregister(this@TwcRadarFragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The presenter is detached before the view holder it was attached to is destroyed.
        conditionsPresenter?.detach()
        conditionsPresenter = null

        conditionsViewHolder?.onDestroy()
        conditionsViewHolder = null

        // The delegate is cleared and the map destroyed before the binding is dropped, because
        // both accessors read through the binding.
        wsiMap?.delegate = null

        mapView?.onDestroy()
        binding = null
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // This refreshes the weather state after the channel picker started by
        // onSelectLocationClick returns, whatever the request or result code.
        if (MobileLocalNews.isLoadingComplete()) {
            viewModel.setWeatherState(MobileLocalNews.getWeatherModule().state)
        }
    }

    /**
     * Called by [WSIMapView.setOnMapReadyCallback].
     */
    private fun onMapReady(mapView: WSIMapView) {
        // Readiness needs both a ready map and authorization. If either is missing, the call is
        // only logged and the ready flag stays false.
        if (mapView.isReady && WSIMapView.isAuthorized()) {
            Timber.w("Map view onMapReady was called")
            viewModel.setReady(true)
        } else {
            Timber.w("Ready called before ready mapView.ready = ${mapView.isReady}, authorized = ${WSIMapView.isAuthorized()} ")
        }
    }

    /**
     * Handles a long press anywhere on the map by moving the view model's location to the touched point.
     */
    @Suppress("unused")
    @Subscribe
    fun onMapLongTouch(event: MapLongTouchEvent) {
        // The view model's location is set from the event's centerLatLng. No fromState camera move
        // is triggered here.
        val centerLatLng = event.centerLatLng
        viewModel.setLocation(centerLatLng.latitude, centerLatLng.longitude)
    }

    /**
     * Need to call this if metrics are changed or layer is changed. This will ensure that the legend drawable is updated
     */
    private fun reloadLayer(mapView: WSIMapView) {
        // The current active layer is set again on the same map, and then the legend is rebuilt.
        mapView.wsiMap.setActiveRasterLayer(mapView.wsiMap.activeRasterLayer, mapView)
        binding?.let(::updateLegend)
    }

    private fun updateLegend(binding: FragmentTwcRadarBinding) {
        val mapView = binding.mapView
        val resources = mapView.resources
        val context = mapView.context

        // Look up the legend drawable for the active layer
        val legendId: Int? =
            mapView.wsiMap.activeRasterLayer?.let { rasterLayer ->
                val timeMode = mapView.wsiMap.activeRasterLayerTimeDisplayMode
                // The units flag is the static value set by onUnitsChanged.
                val isEnglish = WSIStylerMeta.englishUnits
                val legendName = rasterLayer.getLegendName(timeMode, isEnglish)

                // A null or empty legend name leaves legendId null. getIdentifier returns 0 when
                // there is no matching drawable, and both cases hide the legend below.
                legendName?.takeIf { it.isNotEmpty() }?.let { identifier ->
                    resources.getIdentifier(
                        identifier,
                        "drawable",
                        context.packageName
                    )
                }
            }
        val rootLayout = binding.root
        val transition = Slide(Gravity.RIGHT).apply {
            duration = 120
            interpolator = AccelerateDecelerateInterpolator()
        }
        // The transition starts before the visibility changes so that the legend slides in or out
        // from the right over 120 ms.
        TransitionManager.beginDelayedTransition(rootLayout, transition)
        if (legendId == null || legendId == 0) {
            binding.legendBacking.visibility = View.GONE
            binding.legend.visibility = View.GONE
        } else {
            binding.legend.setImageResource(legendId)
            binding.legend.visibility = View.VISIBLE
            binding.legendBacking.visibility = View.VISIBLE
        }
    }

    /**
     * Set up the map to animate
     * @param mapView
     * @param isLooping
     */
    private fun setLooping(mapView: WSIMapView, isLooping: Boolean) {
        Timber.d("Setting map looping to $isLooping")

        // Every call resets the layer to the latest frame at or before now, switches to past
        // frames and passes 0 as the looping frame limit. Only the data mode depends on isLooping.
        mapView.wsiMap.setActiveRasterLayerTilesTime(System.currentTimeMillis(), WSIMapSelectMode.FLOOR)
        mapView.wsiMap.setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST)
        mapView.wsiMap.setFrameLimitForLooping(0)
        mapView.wsiMap.setActiveRasterLayerDataDisplayMode(
            if (isLooping) WSIMapRasterLayerDataDisplayMode.LOOPING else WSIMapRasterLayerDataDisplayMode.STATIC
        )
    }

    override fun onSelectLocationClick() {
        // Request code 1 starts the channel picker. onActivityResult does not check this code.
        context?.let { context ->
            startActivityForResult(ChannelSelectionActivity.newIntent(context), 1)
        }
    }

    override fun onConditionsClick() {
        conditionsPresenter?.openCurrentConditions()
    }

    companion object {
        /**
         * This zoom is used only when the camera follows a location marked fromState.
         */
        private const val DEFAULT_LOCATION_ZOOM = 7.0
        /**
         * Argument keys are prefixed with the class's simple name.
         */
        private val ARG_CHANNEL_ID = TwcRadarFragment::class.java.simpleName + ".ARG_CHANNEL_ID"
        private val ARG_API_KEY = TwcRadarFragment::class.java.simpleName + ".ARG_API_KEY"
        /**
         * @param apiKey
         * @return a new instance of the fragment to render
         */
        @JvmStatic
        fun newInstance(apiKey: String, channelId: String?): TwcRadarFragment {
            // Both arguments go into the bundle. A null channelId is stored as null and read back
            // as null by setOverride.
            return TwcRadarFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_API_KEY, apiKey)
                    putString(ARG_CHANNEL_ID, channelId)
                }
            }
        }
    }
}
