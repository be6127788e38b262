/*
 * Hosts either a weather radar fragment or a forecast fragment for one channel, chosen by extras
 * that newIntent writes and onCreate reads back. Missing or unrecognised extras show a toast and
 * finish the activity. Otherwise showRadar or showForecast puts the fragment into
 * R.id.fragment_container on first creation and sets the matching title.
 */
package com.obdaro.android.mln.weather

import android.content.Context
import android.os.Bundle
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.CrossSubscribableActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.weather.forecast.WeatherForecastFragment
import com.google.common.base.Optional

class WeatherFragmentActivity : CrossSubscribableActivity() {

    companion object {
        private val TAG = WeatherFragmentActivity::class.java.simpleName
        /**
         * Extra keys are prefixed with the class's simple name, giving for example
         * "WeatherFragmentActivity.EXTRA_FEATURE_TYPE".
         */
        private val EXTRA_FEATURE_TYPE = "$TAG.EXTRA_FEATURE_TYPE"
        private val EXTRA_CHANNEL_ID = "$TAG.EXTRA_CHANNEL_ID"

        /**
         * The feature is stored by its enum name so that onCreate can rebuild it with
         * Feature.valueOf.
         */
        fun newIntent(context: Context, feature: Feature, channelId: String): Intent {
            return Intent(context, WeatherFragmentActivity::class.java)
                    .putExtra(EXTRA_FEATURE_TYPE, feature.name)
                    .putExtra(EXTRA_CHANNEL_ID, channelId)
        }
    }

    enum class Feature { RADAR, FORECAST }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When both flags hold, onCreate returns before any layout is set.
        if (isFinishing && isExpiring) {
            return
        }
        setContentView(R.layout.wx_fragment_activity_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // A string that matches no Feature, such as "RADAR2", makes valueOf throw. It becomes null
        // so it takes the same failure path as a missing extra.
        val feature: Feature? = try {
            intent.extras?.getString(EXTRA_FEATURE_TYPE)?.let {
                Feature.valueOf(it)
            }
        } catch (e: IllegalArgumentException) {
            null
        }
        val channelId = intent.extras?.getString(EXTRA_CHANNEL_ID)

        when {
            feature == null || channelId == null -> {
                Toast.makeText(this, R.string.weather_fragment_unable_to_open, Toast.LENGTH_SHORT).show()
                finish()
            }
            // A restored activity keeps its restored fragment and only sets the title again.
            else -> when (feature) {
                // savedInstanceState is null only on first creation, so that is the only time a
                // new fragment is added.
                Feature.RADAR -> showRadar(channelId, savedInstanceState == null)
                Feature.FORECAST -> showForecast(channelId, savedInstanceState == null)
            }
        }
    }

    private fun showRadar(channelId: String, addFragment: Boolean) {
        if (addFragment) {
            val weatherRadarFragment = MobileLocalNews.getWeatherModule().radarProvider.newRadarFragment(channelId)
            val fragManager = supportFragmentManager
            val transaction = fragManager.beginTransaction()
            // replace rather than add keeps a single fragment in the container.
            transaction.replace(R.id.fragment_container, weatherRadarFragment).commit()
        }
        title = getString(R.string.wx_current_radar)
    }

    private fun showForecast(channelId: String, addFragment: Boolean) {
        if (addFragment) {
            val weatherForecastFragment = WeatherForecastFragment.newInstance(Optional.fromNullable(channelId))
            val fragmentManager = supportFragmentManager
            fragmentManager.beginTransaction().replace(R.id.fragment_container, weatherForecastFragment).commit()
        }
        title = getString(R.string.wx_current_conditions)
    }
}
