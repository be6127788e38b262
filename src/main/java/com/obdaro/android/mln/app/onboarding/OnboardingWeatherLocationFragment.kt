/*
 * Runs the onboarding step where the user picks a weather location, showing the chosen channel's
 * name and its spot on a map. Tint and the last-page flag come from the fragment arguments, and
 * onCreateView builds the views. onViewCreated then wires a presenter from channel-search,
 * location and permission interactors, with the hosting activity serving as the permission
 * interactor. The presenter drives the screen through the View callbacks, and as the activity's
 * commit listener the fragment asks it to publish. A one-shot layout listener sets needToHideMap,
 * which setSelected also reads to keep the map hidden when it does not fit.
 */
package com.obdaro.android.mln.app.onboarding

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.onboarding.interactor.ChannelSearchInteractor
import com.obdaro.android.mln.app.onboarding.interactor.LocationInteractor
import com.obdaro.android.mln.app.onboarding.interactor.PermissionInteractor
import com.obdaro.android.mln.app.onboarding.utils.OutlineButton
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.location.ObservableLocationService
import com.obdaro.android.tools.data.PlayServicesUtils
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.bindView

import java.util.concurrent.TimeUnit

import pl.droidsonroids.gif.GifImageView

class OnboardingWeatherLocationFragment : Fragment(), OnboardingWeatherLocationPresenter.View,
    OnboardingActivity.CommitListener {
    companion object {
        @JvmStatic
        val TAG: String = OnboardingWeatherLocationFragment::class.java.simpleName

        private val EXTRA_TINT = "$TAG.EXTRA_TINT"
        private val EXTRA_IS_LAST = "$TAG.EXTRA_IS_LAST"

        @JvmStatic
        fun newInstance(tint: Int, isLast: Boolean): OnboardingWeatherLocationFragment {
            val f = OnboardingWeatherLocationFragment()
            val args = Bundle()
            args.putInt(EXTRA_TINT, tint)
            args.putBoolean(EXTRA_IS_LAST, isLast)
            f.arguments = args
            return f
        }
    }

    private var tint: Int = 0
    private var isLast = true

    private lateinit var titleView: TextView
    private lateinit var summaryView: TextView
    private lateinit var mapFrame: FrameLayout

    private lateinit var mapView: MapVisual

    private var defaultChannel: WeatherContentChannel? = null

    private lateinit var locationNameView: TextView
    internal lateinit var selectLocationButton: OutlineButton
    internal lateinit var nextButton: Button

    private var backgroundGif: GifImageView? = null

    private var isLoading = false
    private var presenter: OnboardingWeatherLocationPresenter? = null

    /**
     * Set only by layoutListener; once true, the map stays gone for this view.
     */
    private var needToHideMap: Boolean = false

    /**
     * Runs on a global layout of the next button's tree and shows the map only if there is at
     * least a 10 px gap between the location button's bottom and the next button's top. For
     * example, with bottom 880, a top of 900 shows the map and a top of 885 hides it.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Returns without unregistering, so a later layout pass can still decide once both buttons
        // are bound.
        if (!::nextButton.isInitialized || !::selectLocationButton.isInitialized) {
            return@OnGlobalLayoutListener
        }

        // The !needToHideMap check means a hidden map is never brought back by this listener.
        if (!needToHideMap && nextButton.top >= selectLocationButton.bottom + 10)
        {
            needToHideMap = false

            mapFrame.visibility = View.VISIBLE
        } else
        {
            needToHideMap = true

            mapFrame.visibility = View.GONE
        }

        // Unregistering after one decision stops the map visibility from flipping on later
        // layouts.
        removeLayoutListener()
    }

    private fun removeLayoutListener() {
        @Suppress("DEPRECATION")
        nextButton.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to tint 0 and isLast true when no arguments were set.
        tint = arguments?.getInt(EXTRA_TINT) ?: 0
        isLast = arguments?.getBoolean(EXTRA_IS_LAST) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_onboarding_weather_location, container, false)

        val context = layout.context
        // Without Play Services a static map is used; only the Google map receives the saved
        // state.
        mapView = if (PlayServicesUtils.isGooglePlayServicesAvailable(context)) {
            GoogleMapVisual(requireContext(), savedInstanceState)
        } else {
            StaticMapVisual(requireContext())
        }

        backgroundGif = layout.bindView<GifImageView>(R.id.rain_gif) {
            it.setImageResource(R.drawable.onboarding_weather_gif)
            it.setColorFilter(MobileLocalNews.getAppThemeTinter().alphaTintFilter(0.7f))
        }

        titleView = layout.bindView<TextView>(R.id.title) {
            it.setText(R.string.weather_location_title)
        }

        summaryView = layout.bindView<TextView>(R.id.summary) {
            it.setText(R.string.weather_location_summary)
        }

        mapFrame = layout.bindView<FrameLayout>(R.id.map_frame) {
            it.addView(mapView.view)
        }

        locationNameView = layout.bindView(R.id.location_name)
        selectLocationButton = layout.bindView(R.id.location_button)
        // The click handler uses presenter?., so taps before onViewCreated creates the presenter
        // do nothing.
        enableLocationButton()

        nextButton = layout.bindView<Button>(R.id.next_button) {
            it.setText(if (isLast) R.string.ww_done_button else R.string.ww_next_button)
            it.setTextColor(tint)
        }

        @Suppress("DEPRECATION")
        nextButton.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registering with the activity is what makes onCommitChanges reachable.
        val activity = this.activity as? OnboardingActivity
            ?: throw IllegalStateException("Must be attached to an onboarding activity.")

        activity.addListener(this)

        val weatherModule = MobileLocalNews.getWeatherModule()

        nextButton.setOnClickListener { presenter?.complete() }

        val interactor = ChannelSearchInteractor.Impl(requireContext(), weatherModule)
        val locationService = ObservableLocationService(activity)
        val locationInteractor = LocationInteractor.Impl(locationService, 1, TimeUnit.SECONDS)

        // setup presenter
        presenter = OnboardingWeatherLocationPresenter(
            interactor,
            locationInteractor,
            this.activity as? PermissionInteractor
                ?: throw IllegalStateException("OnboardingWeatherLocation must be hosted by a PermissionInteractor")
        )
        // The presenter may call the view methods from here on, so the views must already be
        // bound, which onCreateView has done.
        presenter!!.attachView(this)

        // This channel is shown immediately and is also the fallback in publishUpdate when nothing
        // was selected.
        defaultChannel = weatherModule.state.defaultChannel
        setSelected(defaultChannel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detach()

        nextButton.setOnClickListener(null)
        selectLocationButton.setOnClickListener(null)
    }

    /**
     * Greys the button with translucent white. enableLocationButton makes it clickable again
     * because setting a click listener marks a view clickable.
     */
    override fun disableLocationButton() {
        selectLocationButton.isClickable = false

        val tint = Color.parseColor("#55ffffff")
        selectLocationButton.setColor(tint)
        selectLocationButton.setTextColor(tint)
    }

    override fun enableLocationButton() {
        selectLocationButton.setText(R.string.use_my_location)
        selectLocationButton.setColor(Color.WHITE)
        selectLocationButton.setOnClickListener { presenter?.requestLocationPermission() }
    }

    override fun showLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    /**
     * If the layout check has not hidden the map, passes the channel to bindOrHide with a block
     * that centers the map on the channel's coordinates. A null channel clears the location name.
     */
    override fun setSelected(channel: WeatherContentChannel?) {
        if (!needToHideMap)
        {
            mapFrame.visibility = View.VISIBLE

            mapView.view.bindOrHide(channel) {
                mapView.setLocation(it.latitude, it.longitude)
            }

        } else
        {
            mapFrame.visibility = View.GONE
        }


        locationNameView.text = channel?.name
    }

    override fun unableToGetLocation() {
        // context is null once the fragment is detached, and then no toast is shown.
        this.context?.let { Toast.makeText(it, R.string.failed_to_get_location, Toast.LENGTH_SHORT).show() }
    }

    override fun complete() {
        val activity = activity as? OnboardingActivity
            ?: throw IllegalStateException("Must be attached to OnboardingActivity")

        activity.continueOnboarding()
    }

    override fun publishUpdate(location: Location?, selectedChannel: WeatherContentChannel?, enableAlerts: Boolean, resolvedChannel: WeatherContentChannel?) {
        val activity = activity as? OnboardingActivity
            ?: throw IllegalStateException("Must be attached on OnboardingActivity")

        // Forwards to the activity and substitutes the default channel when the selected channel
        // is null.
        activity.setLocationUpdate(location, selectedChannel ?: defaultChannel, enableAlerts, resolvedChannel)
    }

    override fun onCommitChanges(onboarding: OnboardingActivity) {
        // Called back by the activity it was registered with in onViewCreated.
        presenter?.publishUpdate()
    }

    /**
     * Lets the fragment treat the Google map and the static map alike: the view goes into mapFrame
     * once, and setSelected calls setLocation.
     */
    interface MapVisual {
        val view: View

        fun setLocation(latitude: Double, longitude: Double)
    }
}
