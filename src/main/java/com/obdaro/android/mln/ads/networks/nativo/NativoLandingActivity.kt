/*
 * Opens a landing screen for a Nativo ad whose data arrives as a JSON string in the launch intent
 * built by newIntent. onCreate parses that JSON back into NtvAdData, installs the toolbar as the
 * action bar and then branches on the ad type. NATIVE ads keep the app bar visible and host
 * NativoLandingFragment. CLICK_OUT ads hide the app bar and host ClickOutLandingFragment
 * full-screen. Any other type is logged and the activity closes. Both fragments are placed in the
 * same root_view container.
 */
package com.obdaro.android.mln.ads.networks.nativo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obdaro.android.mln.R
import com.google.android.material.appbar.AppBarLayout
import net.nativo.sdk.ntvcore.NtvAdData
import org.json.JSONObject
import timber.log.Timber

/**
 * Landing Page Activity for use by Nativo Ads. This handles CLICK_OUT and NATIVE type ads.
 */
class NativoLandingActivity : AppCompatActivity() {

    private lateinit var adData: NtvAdData
    private lateinit var toolbar: Toolbar
    private lateinit var appBar: AppBarLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nativo_landing_page)

        // Without this extra the ad cannot be rebuilt, so startup fails loudly; newIntent is the
        // way to supply it.
        val json: String = intent?.extras?.getString(EXTRA_AD_JSON)
            ?: throw IllegalStateException("Unable to start Nativo Landing Activity without ad data json.")

        adData = NtvAdData.initWithAdContent(JSONObject(json))

        toolbar = findViewById(R.id.toolbar)
        appBar = findViewById(R.id.appbar)



        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
            it.title = getString(R.string.title_sponsored)
        }

        when (adData.adType) {

            // A non-null savedInstanceState means the fragment manager is restoring the fragment
            // already placed in root_view, so a new fragment is added only on first creation. The
            // toolbar and app bar visibility are still set every time because the views are
            // rebuilt.
            NtvAdData.NtvAdType.NATIVE -> launchNativeLanding(adData, savedInstanceState == null)

            NtvAdData.NtvAdType.CLICK_OUT -> launchClickOutLanding(adData, savedInstanceState == null)

            else -> {
                Timber.i("Found unknown adType ${adData.adType} when attempting to create landing activity")
                finish()
            }
        }
    }

    /**
     * Every menu item, including the home-as-up arrow enabled in onCreate, simply closes the
     * landing page.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    private fun launchNativeLanding(adData: NtvAdData, addFragment: Boolean) {
        supportActionBar?.show()
        appBar.visibility = View.VISIBLE
        if (addFragment) supportFragmentManager.beginTransaction()
            .replace(R.id.root_view, NativoLandingFragment.newFragment(adData))
            .commit()
    }

    private fun launchClickOutLanding(adData: NtvAdData, addFragment: Boolean) {
        supportActionBar?.hide()
        appBar.visibility = View.GONE
        if (addFragment) supportFragmentManager.beginTransaction()
            .replace(R.id.root_view, ClickOutLandingFragment.newInstance(adData))
            .commit()
    }

    companion object {
        @JvmStatic
        val TAG: String = NativoLandingActivity::class.java.simpleName
        private val EXTRA_AD_JSON = "$TAG.EXTRA_AD_JSON"

        @JvmStatic
        fun newIntent(context: Context, adData: NtvAdData): Intent {
            val intent = Intent(context, NativoLandingActivity::class.java)
            intent.putExtra(EXTRA_AD_JSON, adData.rawContent.toString())
            return intent
        }
    }

}
