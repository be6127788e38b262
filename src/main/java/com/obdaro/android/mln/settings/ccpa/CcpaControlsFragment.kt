/*
 * Shows the CCPA controls page as a preference screen with a tracking switch and a request entry.
 * newInstance copies the page texts and a tint from a CcpaConfiguration into the fragment
 * arguments. onCreatePreferences then points the preference manager at the app's private shared
 * preferences, reads those arguments, inflates the XML and labels both preferences, throwing if
 * either one is missing. The switch stores its own value under its key. A click on the request
 * entry asks CcpaActivity to push the request page, and onActivityCreated sets the host's title
 * and resets its back icon.
 */
package com.obdaro.android.mln.settings.ccpa

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.compliance.ccpa.CcpaConfiguration

class CcpaControlsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener {
    companion object {
        @JvmStatic
        val TAG: String = CcpaControlsFragment::class.java.simpleName

        /**
         * Argument keys are prefixed with the class name so they stay distinct from other extras.
         */
        private val EXTRA_PAGE_TITLE = "$TAG.EXTRA_PAGE_TITLE"
        private val EXTRA_TRACKING_TITLE = "$TAG.EXTRA_TRACKING_TITLE"
        private val EXTRA_TRACKING_SUMMARY = "$TAG.EXTRA_TRACKING_SUMMARY"
        private val EXTRA_REQUEST_TITLE = "$TAG.EXTRA_REQUEST_TITLE"
        private val EXTRA_REQUEST_SUMMARY = "$TAG.EXTRA_REQUEST_SUMMARY"
        private val EXTRA_TINT = "$TAG.EXTRA_TINT"

        @JvmStatic
        fun newInstance(
            ccpaConfig: CcpaConfiguration,
            @ColorInt invertTint: Int
        ): CcpaControlsFragment {
            return CcpaControlsFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_PAGE_TITLE, ccpaConfig.settingsText.controlSettingText)
                    putString(EXTRA_TRACKING_TITLE, ccpaConfig.controlsText.trackingTitle)
                    putString(EXTRA_TRACKING_SUMMARY, ccpaConfig.controlsText.trackingDescription)
                    putString(EXTRA_REQUEST_TITLE, ccpaConfig.controlsText.requestTitle)
                    putString(EXTRA_REQUEST_SUMMARY, ccpaConfig.controlsText.requestDescription)
                    putInt(EXTRA_TINT, invertTint)
                }
            }
        }
    }

    @ColorInt
    private var tint: Int = 0

    /**
     * Placeholders until onCreatePreferences fills them from the arguments.
     */
    private var pageTitle: String = ""
    private var trackingTitle: String = ""
    private var trackingSummary: String = ""
    private var requestTitle: String = ""
    private var requestSummary: String = ""

    /**
     * Both are assigned in onCreatePreferences; code that reads them must run after it.
     */
    private lateinit var ccpaTrackingSwitch: SwitchPreference
    private lateinit var requestPref: Preference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before setPreferencesFromResource so the switch reads and writes the app's named
        // preferences file instead of the default one.
        preferenceManager.sharedPreferencesName = MobileLocalNews.SHARED_PREFS_NAME
        preferenceManager.sharedPreferencesMode = Context.MODE_PRIVATE

        arguments?.let {
            tint = it.getInt(EXTRA_TINT)

            // Only the page title has a non-empty fallback; the other texts become empty strings
            // when missing.
            pageTitle = it.getString(EXTRA_PAGE_TITLE) ?: "Privacy Controls"
            trackingTitle = it.getString(EXTRA_TRACKING_TITLE) ?: ""
            trackingSummary = it.getString(EXTRA_TRACKING_SUMMARY) ?: ""
            requestTitle = it.getString(EXTRA_REQUEST_TITLE) ?: ""
            requestSummary = it.getString(EXTRA_REQUEST_SUMMARY) ?: ""
        }

        setPreferencesFromResource(R.xml.preference_ccpa_controls, rootKey)

        // A missing key and a preference that is not a SwitchPreference both end in the exception,
        // which names the resource entry.
        ccpaTrackingSwitch =
            findPreference<Preference>(getString(R.string.PREFS_CCPA_CAN_TRACK)) as? SwitchPreference
                ?: throw IllegalStateException(
                    "Unable to find preference for " +
                            resources.getResourceEntryName(R.string.PREFS_CCPA_CAN_TRACK)
                )

        ccpaTrackingSwitch.apply {
            title = trackingTitle
            summary = trackingSummary
        }


        requestPref = findPreference(getString(R.string.PREFS_CCPA_REQUEST))
            ?: throw IllegalStateException(
                "Unable to find preference for " +
                        resources.getResourceEntryName(R.string.PREFS_CCPA_REQUEST)
            )

        requestPref.apply {
            title = requestTitle
            summary = requestSummary
            // Only the request entry gets this listener; the switch handles its own toggling and
            // saving.
            onPreferenceClickListener = this@CcpaControlsFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The root view may be null, in which case no background is set.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.setBackgroundColor(
            ContextCompat.getColor(
                view.context, R.color.stream_background_color
            )
        )
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Does nothing when the fragment is hosted by another activity.
        val host = activity as? CcpaActivity
        host?.let {
            it.setPageTitle(pageTitle)
            // Passing 0 makes setBackIcon restore the theme's default Up indicator.
            it.setBackIcon(0)
        }
    }

    /**
     * Only a click on the request entry launches anything, and true is returned for every
     * preference so the click counts as handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            requestPref.key -> {
                (activity as? CcpaActivity)?.launchRequest()
            }
        }
        return true
    }

    /**
     * CcpaActivity implements this, but the click handler calls it through a cast to CcpaActivity
     * rather than through this interface.
     */
    interface Host {
        fun launchRequest()
    }
}
