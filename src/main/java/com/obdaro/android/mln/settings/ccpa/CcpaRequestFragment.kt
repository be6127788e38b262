/*
 * Collects a user's first and last name, email, US state and an access-or-delete choice, then
 * builds a privacy-request email to a station address. newInstance packs configuration text and a
 * tint into the argument bundle, and onCreateView reads them back, binds the views and wires the
 * send button to validateAndSend. Validation toasts the first missing field. Once every field
 * passes, it subscribes to the ad ID lookup, and the callback gathers the other identifiers and
 * calls buildEmail, which opens a chooser for a result. onActivityResult then backs out of the
 * screen, and onDestroyView cancels any lookup still pending.
 */
package com.obdaro.android.mln.settings.ccpa

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.application.user.UserID
import com.obdaro.mlndata.compliance.ccpa.CcpaConfiguration
import kotlin.jvm.JvmStatic
import rx.Subscription

class CcpaRequestFragment : Fragment() {

    /**
     * Filled from the arguments in onCreateView and used as the send button's background color.
     */
    private var tint: Int = 0
    private var stationEmail: String = ""
    private var preferenceLabel: String = ""
    private var accessLabel: String = ""
    private var deleteLabel: String = ""

    private lateinit var firstName: EditText
    private lateinit var lastName: EditText
    private lateinit var email: EditText
    private lateinit var stateSelector: Spinner
    private lateinit var requestLabel: TextView
    private lateinit var requestGroup: RadioGroup
    private lateinit var requestAccess: RadioButton
    private lateinit var requestDelete: RadioButton
    private lateinit var sendButton: Button

    /**
     * Holds the ad ID lookup started by the latest send tap, so it can be cancelled on a new tap
     * or when the view is destroyed.
     */
    private var adIdSubscription: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_ccpa_request, container, false)
        // Without arguments every field keeps its default, so the tint stays 0 and the labels and
        // the station address stay empty.
        arguments?.apply {
            tint = getInt(EXTRA_TINT)
            stationEmail = getString(EXTRA_EMAIL) ?: ""
            preferenceLabel = getString(EXTRA_PREFERENCE_LABEL) ?: ""
            accessLabel = getString(EXTRA_ACCESS_LABEL) ?: ""
            deleteLabel = getString(EXTRA_DELETE_LABEL) ?: ""
        }

        firstName = rootView.findViewOrThrow(R.id.fname)
        lastName = rootView.findViewOrThrow(R.id.lname)
        email = rootView.findViewOrThrow(R.id.email)
        // The spinner is filled from R.array.us_states, and validateAndSend treats the item equal
        // to R.string.initial_us_state_item as "no state chosen", so that placeholder must match
        // an array entry exactly.
        stateSelector = rootView.findViewOrThrow<Spinner>(R.id.state_selector)
                .also {
                    val adapter = ArrayAdapter.createFromResource(
                            it.context,
                            R.array.us_states,
                            android.R.layout.simple_spinner_item
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    it.adapter = adapter
                }

        requestLabel = rootView.findViewOrThrow<TextView>(R.id.request_label)
                .also {
                    it.text = preferenceLabel
                }
        requestGroup = rootView.findViewOrThrow(R.id.request_group)

        requestAccess = rootView.findViewOrThrow<RadioButton>(R.id.request_access)
                .also {
                    it.text = accessLabel
                }

        requestDelete = rootView.findViewOrThrow<RadioButton>(R.id.request_delete)
                .also {
                    it.text = deleteLabel
                }
        sendButton = rootView.findViewOrThrow<Button>(R.id.send).also {
            it.setBackgroundColor(tint)
            it.setTextColor(Color.WHITE)
            it.setOnClickListener { validateAndSend() }
        }

        return rootView
    }

    // Finds a view of the expected type or fails with a descriptive error
    private inline fun <reified T : View> View.findViewOrThrow(id: Int): T =
            findViewById<View>(id) as? T ?: throw IllegalStateException(
                    "Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}"
            )

    /**
     * Any result from the chooser, including a cancel and whatever the request code, triggers a
     * back press, so the screen closes once the chooser returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity?.onBackPressed()
    }

    /**
     * The back icon is only changed when the host is a CcpaActivity; any other host is left
     * untouched.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? CcpaActivity)?.setBackIcon(0)
    }

    /**
     * Unsubscribing here keeps a late ad ID callback from reading views that no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adIdSubscription?.unsubscribe()
        adIdSubscription = null
    }

    /**
     * The checks run in order and only the first failure is reported; with both name fields empty,
     * only "Missing first name" is shown.
     */
    private fun validateAndSend() {
        if (firstName.text.isNullOrEmpty()) {
            Toast.makeText(firstName.context, "Missing first name", Toast.LENGTH_LONG).show()
        } else if (lastName.text.isNullOrEmpty()) {
            Toast.makeText(firstName.context, "Missing last name", Toast.LENGTH_LONG).show()
        } else if (email.text.isNullOrEmpty()) {
            Toast.makeText(firstName.context, "Missing email", Toast.LENGTH_LONG).show()
        } else if ((stateSelector.selectedItem as String) == resources.getString(R.string.initial_us_state_item)) {
            Toast.makeText(firstName.context, "Must select a state", Toast.LENGTH_LONG).show()
        } else {
            val cContext = context
            // context is null when the fragment is detached, so no lookup is started and the user
            // is asked to retry.
            if (cContext == null) {
                Toast.makeText(firstName.context, "Unable to get Ad ID from system. Try again in a second", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(firstName.context, "Building email...", Toast.LENGTH_LONG).show()
                // A lookup left over from an earlier tap is cancelled first, so repeated taps
                // leave only one active subscription.
                adIdSubscription?.unsubscribe()
                // The callback reads the text fields and the spinner when the ad ID arrives, not
                // when the button was tapped, so edits made in between end up in the email.
                adIdSubscription = UserID.resolveId(cContext, true)
                        .subscribe({ adId ->
                            val pushUUID = Persistence.getAnalyticTrackingUUID(
                                    MobileLocalNews.getSharedPreferences(firstName.context)
                            )
                            val googleAnalyticsId = MobileLocalNews.getUUID(context)
                            buildEmail(
                                    firstName.text.toString(),
                                    lastName.text.toString(),
                                    email.text.toString(),
                                    adId,
                                    pushUUID,
                                    googleAnalyticsId,
                                    stateSelector.selectedItem as String
                            )
                        })
            }
        }
    }

    private fun buildEmail(fname: String,
                           lname: String,
                           userEmail: String,
                           adID: String,
                           pushUUID: String,
                           googleAnalyticsId: String,
                           state: String) {
        // The verb comes from the checked radio button; if neither is checked,
        // checkedRadioButtonId is -1 and the else branch throws.
        val verb = when (requestGroup.checkedRadioButtonId) {
            R.id.request_access -> "request"
            R.id.request_delete -> "delete"
            else -> throw IllegalStateException("Unknown button selected")
        }
        // trimIndent strips the common indentation and drops the first and last lines only when
        // they are blank, so the body keeps one blank line at the start and one at the end.
        val emailIntent = Intent(Intent.ACTION_SEND).apply {
            type = "plain/text"
            // EXTRA_EMAIL takes an array of recipients; here it is the single station address,
            // which is empty if the argument was missing.
            putExtra(Intent.EXTRA_EMAIL, arrayOf(stationEmail))
            putExtra(Intent.EXTRA_SUBJECT, "Privacy Request - Example Mobile App")
            putExtra(
                    Intent.EXTRA_TEXT,
                    """

                        I would like to $verb my data.

                        Here is my info:

                        Name: $fname $lname
                        Email: $userEmail
                        State: $state

                        Ad ID: $adID
                        Google Analytics ID: $googleAnalyticsId
                        Push UUID: $pushUUID

                        Additional Info: -Feel free to add any info you feel is relevant-

                    """.trimIndent()
            )
        }
        // Request code 1 is passed, but onActivityResult does not check it.
        startActivityForResult(Intent.createChooser(emailIntent, "Pick an app to send this email"), 1)
    }

    /**
     * Each argument key is prefixed with TAG, so the keys are unique to this class inside the
     * bundle.
     */
    companion object {
        @JvmStatic
        val TAG: String = CcpaRequestFragment::class.java.simpleName

        private val EXTRA_TINT = "$TAG.EXTRA_TINT"
        private val EXTRA_EMAIL = "$TAG.EXTRA_EMAIL"
        private val EXTRA_PREFERENCE_LABEL = "$TAG.EXTRA_PREFERENCE_LABEL"
        private val EXTRA_ACCESS_LABEL = "$TAG.EXTRA_ACCESS_LABEL"
        private val EXTRA_DELETE_LABEL = "$TAG.EXTRA_DELETE_LABEL"

        /**
         * newInstance is the path that sets the arguments. A fragment built any other way shows
         * empty labels, a tint of 0 and no recipient.
         */
        @JvmStatic
        fun newInstance(ccpaConfig: CcpaConfiguration, tint: Int): CcpaRequestFragment {
            return CcpaRequestFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_TINT, tint)
                    putString(EXTRA_EMAIL, ccpaConfig.requestText.email)
                    putString(EXTRA_PREFERENCE_LABEL, ccpaConfig.requestText.preferenceLabel)
                    putString(EXTRA_ACCESS_LABEL, ccpaConfig.requestText.accessLabel)
                    putString(EXTRA_DELETE_LABEL, ccpaConfig.requestText.deleteLabel)
                }
            }
        }
    }
}
