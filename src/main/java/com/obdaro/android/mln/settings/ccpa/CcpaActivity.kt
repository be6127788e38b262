/*
 * Hosts the CCPA policy, controls and request pages one at a time in a single fragment container.
 * Callers build the start intent with newIntent, which stores the page name, a go-back flag and an
 * optional override URL as extras, and onCreate reads them back. The first page is shown only on a
 * fresh start, and pages opened later through the Host callbacks launchControls and launchRequest
 * are pushed onto the back stack. Fragments adjust the toolbar through setPageTitle and
 * setBackIcon, and both Up and Back pop that stack before they leave the activity.
 */
package com.obdaro.android.mln.settings.ccpa

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews

class CcpaActivity : AppCompatActivity(),
    CcpaPolicyFragment.Host,
    CcpaControlsFragment.Host {

    /**
     * Assigned in onCreate after the layout is set; setBackIcon tints it again.
     */
    private lateinit var toolBar: Toolbar

    /**
     * Read from the intent before the first fragment is built, and only passed to the policy page.
     */
    private var overrideUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skips all view setup when the activity is already finishing after super.onCreate.
        if (isFinishing) {
            return
        }

        setContentView(R.layout.activity_ccpa)

        toolBar = findViewById(R.id.toolbar)

        setSupportActionBar(toolBar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Fails fast without a page name; newIntent always sets one.
        val page = intent.getStringExtra(EXTRA_PAGE)
            ?: throw IllegalStateException("Unable to start CcpaActivity without a page string")

        // Defaults to false when absent, and only affects the policy page.
        val canGoBack = intent.getBooleanExtra(EXTRA_CAN_GO_BACK, false)

        overrideUrl = intent.getStringExtra(EXTRA_OVERRIDE_URL)

        // The first page is not added to the back stack, so popping past it finishes the activity.
        // Pop enter animation is 0, since this transaction is never popped. Restored fragments
        // are kept, so no first page is built for them.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.activity_slide_in,
                R.anim.no_fade_out,
                0,
                R.anim.activity_slide_out
            )
            .replace(R.id.fragment_container, initializeFragment(page = page, canGoBack = canGoBack))
            .commit()

        val appThemeTinter = MobileLocalNews.getAppThemeTinter()
        appThemeTinter.tintActivity(this, toolBar)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Returns false on the first page, because it is not on the back stack, so Up then
                // finishes the activity; on the request page opened from controls it pops back to
                // controls.
                val didPop = supportFragmentManager.popBackStackImmediate()
                if (!didPop) {
                    finish()
                }
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onBackPressed() {
        // Same popping rule as Up, falling back to the default back behaviour, which finishes the
        // activity.
        val didPop = supportFragmentManager.popBackStackImmediate()
        if (!didPop) {
            super.onBackPressed()
        }
    }

    /**
     * Pushes the controls page under its enum name; the new page slides in with no exit animation
     * for the old one and slides out again when popped.
     */
    override fun launchControls() {
        val fragment = initializeFragment(page = CcpaPage.CONTROLS.name)

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.activity_slide_in,
                0,
                R.anim.no_fade_out,
                R.anim.activity_slide_out
            )
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(CcpaPage.CONTROLS.name)
            .commit()
    }

    /**
     * Pushes the request page with the same animations and back-stack behaviour as launchControls.
     */
    override fun launchRequest() {
        val fragment = initializeFragment(page = CcpaPage.REQUEST.name)

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.activity_slide_in,
                0,
                R.anim.no_fade_out,
                R.anim.activity_slide_out
            )
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(CcpaPage.REQUEST.name)
            .commit()
    }

    /**
     * A resource id of 0 restores the theme's default Up indicator; the toolbar is tinted again
     * after the swap and the menu is rebuilt.
     */
    fun setBackIcon(iconRes: Int) {
        supportActionBar?.setHomeAsUpIndicator(iconRes)

        val appThemeTinter = MobileLocalNews.getAppThemeTinter()
        appThemeTinter.tintActivity(this, toolBar)

        invalidateOptionsMenu()
    }

    fun setPageTitle(title: String) {
        supportActionBar?.title = title
    }

    /**
     * Builds the fragment for a CcpaPage name, for example "CONTROLS" gives the controls fragment.
     * canGoBack defaults to true for pushed pages, and the controls and request branches also set
     * the toolbar title.
     */
    private fun initializeFragment(page: String, canGoBack: Boolean = true): Fragment {
        val ccpaConfig = MobileLocalNews.getComplianceModule().ccpaConfig

        val appThemeTinter = MobileLocalNews.getAppThemeTinter()

        val fragment = when (page) {
            CcpaPage.POLICY.name -> {
                CcpaPolicyFragment.newInstance(
                    ccpaConfig = ccpaConfig,
                    invertTint = appThemeTinter.invertColor,
                    canGoBack = canGoBack,
                    overrideUrl = overrideUrl
                )
            }

            CcpaPage.CONTROLS.name -> {
                supportActionBar?.title = ccpaConfig.settingsText.controlSettingText
                CcpaControlsFragment.newInstance(
                    ccpaConfig = ccpaConfig,
                    invertTint = appThemeTinter.invertColor
                )
            }

            CcpaPage.REQUEST.name -> {
                supportActionBar?.title = ccpaConfig.requestText.pageTitle
                CcpaRequestFragment.newInstance(
                    ccpaConfig = ccpaConfig,
                    tint = appThemeTinter.color
                )
            }

            else -> {
                // Reached only for a name that is not a CcpaPage constant.
                throw IllegalStateException("How the fuck did you get here? Unknown initial page:$page")
            }
        }

        return fragment
    }

    companion object {
        /**
         * Used as the prefix of the extra keys, giving for example "CcpaActivity.EXTRA_PAGE".
         */
        @JvmStatic
        val TAG: String = CcpaActivity::class.java.simpleName

        @JvmStatic
        val EXTRA_PAGE = "$TAG.EXTRA_PAGE"
        @JvmStatic
        val EXTRA_CAN_GO_BACK = "$TAG.EXTRA_CAN_GO_BACK"
        @JvmStatic
        val EXTRA_OVERRIDE_URL = "$TAG.EXTRA_OVERRIDE_URL"

        /**
         * The override URL extra is only added when non-null, so onCreate reads null otherwise.
         */
        @JvmStatic
        fun newIntent(
            context: Context,
            openPage: CcpaPage,
            canGoBack: Boolean,
            overrideUrl: String? = null
        ): Intent {
            val intent = Intent(context, CcpaActivity::class.java)
            if (overrideUrl != null) {
                intent.putExtra(EXTRA_OVERRIDE_URL, overrideUrl)
            }
            intent.putExtra(EXTRA_PAGE, openPage.name)
            intent.putExtra(EXTRA_CAN_GO_BACK, canGoBack)
            return intent
        }
    }

    /**
     * The constant names are the page strings passed through EXTRA_PAGE and the back stack.
     */
    enum class CcpaPage {
        POLICY, CONTROLS, REQUEST
    }
}
