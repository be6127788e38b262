/*
 * Presents an id/secret login form that feeds field edits into BasicAuthViewModel and sends its
 * login outcome to the hosting activity, which must implement Host. onCreateView inflates and
 * wires the views. onActivityCreated then attaches the host's authentication service, applies
 * texts from the PAYWALL_TEXT_CONFIG_OBJECT setting and observes the submit-enabled, requesting
 * and result LiveData. While the fragment is resumed, a layout listener watches the root height: a
 * change re-decides short mode (hiding the action bar and app icon), while an unchanged height
 * only re-checks assist text visibility. Assist links launch the supplied intents and log failures
 * instead of crashing.
 */
package com.obdaro.android.mln.articles.paywall.logins

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.OnLayoutChangeListener
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.paywall.AssistTextUtil
import com.obdaro.android.mln.articles.paywall.config.PaywallResources
import com.obdaro.android.mln.databinding.FragmentBasicAuthLoginBinding
import com.obdaro.mlndata.network.util.OkUtil
import com.obdaro.paywall.auth.BasicAuthenticationService
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.margins
import com.ixrotor.android.mln.kotlin.extensions.top

import timber.log.Timber

/**
 * Paywall Id/Secret login view. expects a [BasicAuthenticationService] and [PaywallResources] to be present.
 *
 */
class BasicAuthLoginFragment : Fragment(), AssistTextUtil.PaywallAssistListener {
    private lateinit var binding: FragmentBasicAuthLoginBinding

    private val viewModel: BasicAuthViewModel by viewModels()
    /**
     * Set once in onActivityCreated; when false, verifyViewBounds keeps the assist text GONE and
     * updateShortMode skips the overlap check.
     */
    private var hasAssistText = false //support resources that do not have assist text
    /**
     * Root height from the previous layout pass; it is null until the first pass, so the first
     * layout always runs updateShortMode.
     */
    private var lastViewHeight: Int? = null
    /**
     * Kept so onPause removes the same listener instance that onResume added.
     */
    private var layoutListener: OnLayoutChangeListener? = null

    /**
     * Resolved on every access and throws if the activity is null or doesn't implement Host, so it
     * must only be read while attached.
     */
    private val paywallHost: Host
        get() = activity as? Host
                ?: throw IllegalStateException("Unable to get paywall host : ${activity} does not implement host")

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The app tint colors the login button and the progress spinner.
        val tinter = MobileLocalNews.getAppThemeTinter()

        // The local binding shadows the field, and also stores it so later lifecycle methods can
        // reach the views.
        val binding = FragmentBasicAuthLoginBinding.inflate(inflater, container, false).apply {
            username.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Every edit pushes the whole current text to the view model, not just the
                    // changed part.
                    viewModel.setUser(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            password.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.setPassword(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // Returning false means the action is not consumed, so the editor's default handling
            // still runs after login is triggered.
            password.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    viewModel.login()
                }
                false
            }

            loginButton.setOnClickListener { viewModel.login() }
            loginButton.setBackgroundColor(tinter.color)

            assistText.movementMethod = LinkMovementMethod.getInstance()

            // Skipped when the progress bar has no indeterminate drawable.
            progress.indeterminateDrawable?.colorFilter = tinter.tintFilter()
        }.also { this.binding = it }

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The service comes from the host and must be in place before any login call reaches the
        // view model.
        viewModel.service = paywallHost.basicAuthService

        // Parsed from a JSON setting; a missing or unparseable value is treated as a fatal
        // configuration error.
        val paywallResources = MobileLocalNews.getSettingRetriever()
                .getSettingForKey("PAYWALL_TEXT_CONFIG_OBJECT", OkUtil.mapJsonFromString(PaywallResources::class.java))
                .orNull()
                ?: throw IllegalStateException("No paywall resources specified for app, unable to construct login")

        val loginResources = paywallResources.loginResources

        binding.apply {
            username.hint = loginResources.idHint
            password.hint = loginResources.secretHint
            loginButton.text = loginResources.action
        }

        // The fragment itself receives assist link clicks through PaywallAssistListener.
        val assistSpan = AssistTextUtil.getAssistTextSpan(this.resources, paywallResources, this).orNull()
        hasAssistText = assistSpan != null
        binding.assistText.bindOrHide(assistSpan) { str -> text = str }

        // Null emissions are ignored by these observers.
        viewModel.canSubmit.observe(viewLifecycleOwner, Observer { canSubmit ->
            canSubmit?.let { setSubmitEnabled(it) }
        })

        viewModel.isRequesting.observe(viewLifecycleOwner, Observer { requesting ->
            requesting?.let { setRequesting(requesting) }
        })

        // Any other result value falls through the when without action.
        viewModel.authResult.observe(viewLifecycleOwner, Observer { result ->
            when (result) {
                is BasicAuthViewModel.AuthResponse.Result -> paywallHost.onPaywallAuthorization(result.auth)
                is BasicAuthViewModel.AuthResponse.Error -> paywallHost.onPaywallError(result.error)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        //detect view height changes
        val listener = OnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            val lastHeight = lastViewHeight
            // Example: the root measures 1200, then 900 after the keyboard opens, so short mode is
            // recomputed; a later pass still at 900 only re-checks assist text visibility.
            if (lastHeight == null || view.measuredHeight != lastHeight) {
                updateShortMode()
            } else {
                verifyViewBounds()
            }
            lastViewHeight = view.measuredHeight
        }
        binding.root.addOnLayoutChangeListener(listener)

        layoutListener = listener
    }

    override fun onPause() {
        super.onPause()
        // Removing the listener keeps repeated resume/pause cycles from stacking listeners on the
        // root.
        layoutListener?.let { binding.root.removeOnLayoutChangeListener(it) }
    }

    private fun setSubmitEnabled(isEnabled: Boolean) {
        binding.loginButton.isEnabled = isEnabled
    }

    private fun setRequesting(isRequesting: Boolean) {
        binding.username.isEnabled = !isRequesting
        binding.password.isEnabled = !isRequesting
        // INVISIBLE keeps the button's space reserved, so the layout doesn't shift while the
        // spinner shows.
        binding.loginButton.visibility = if (isRequesting) INVISIBLE else VISIBLE
        binding.progress.visibility = if (isRequesting) VISIBLE else GONE
    }

    /**
     * Ignores the address and subject and starts the prepared intent; failures such as
     * ActivityNotFoundException are logged rather than thrown.
     */
    override fun sendEmail(emailAddress: String, subject: String, defaultIntent: Intent) {
        try {
            startActivity(defaultIntent)
        } catch (e: Exception) {
            Timber.e(e, "Could not launch email intent!")
        }
    }

    /**
     * Uses the same launch-and-log handling as sendEmail, relying on the prepared intent rather
     * than the number.
     */
    override fun callPhoneNumber(phoneNumber: String, defaultIntent: Intent) {
        try {
            startActivity(defaultIntent)
        } catch (e: Exception) {
            Timber.e(e, "Could not launch dial intent!")
        }
    }

    private fun verifyViewBounds() {
        //decide if assist text needs visibility change
        val visibility = when {
            !hasAssistText -> GONE
            isOverlapping(binding.loginButton, binding.assistText) -> INVISIBLE
            else -> VISIBLE
        }

        // Changes visibility only when it differs, and posts the change so it runs after the
        // current layout callback rather than inside it.
        if (visibility != binding.assistText.visibility) {
            binding.root.post { binding.assistText.visibility = visibility }
        }
    }

    /**
     * Calculate whether login should enter or leave "short" mode
     */
    private fun updateShortMode() {
        //first check whether the assist text overlaps the margin below the login button
        if (hasAssistText) {
            // An overlap alone forces short mode; otherwise the button's bottom is compared with
            // the root's bottom, so a button bottom of 1300 in a root ending at 1200 also means
            // short mode.
            if (isOverlapping(binding.loginButton, binding.assistText)) {
                setShortMode(true)
                return
            }
        }

        //then check whether the login button extends past the root bounds
        setShortMode(binding.loginButton.bottom > binding.root.bottom)
    }

    /**
     * Posted so the changes land after the current layout pass; a null activity or action bar
     * skips only the action bar step.
     */
    private fun setShortMode(isShort: Boolean) {
        binding.root.post {
            //hide the action bar and app icon in short mode
            activity?.actionBar?.let { if (isShort) it.hide() else it.show() }

            binding.appIcon.visibility = if (isShort) GONE else VISIBLE
        }
    }

    /**
     * True when the gap between the bottom edge of top and the top edge of bottom is smaller than
     * bottom.margins.top. Example: button bottom 800, assist top 820, margin 32 gives a gap of 20,
     * which is under 32, so they overlap.
     */
    private fun isOverlapping(top: View, bottom: View) =
            bottom.top - top.bottom < bottom.margins.top

    /**
     * The hosting activity must implement this; it adds the login service to the PaywallHost
     * callbacks.
     */
    interface Host : PaywallHost {
        val basicAuthService: BasicAuthenticationService
    }

    companion object {
        private const val ARGS_SHORT_MODE = "BasicAuthLoginFragment.ARGS_SHORT_MODE"
        /**
         *
         * @param shortMode stored in the fragment arguments under [ARGS_SHORT_MODE]
         */
        @JvmStatic
        fun newInstance(shortMode: Boolean): BasicAuthLoginFragment {
            val args = Bundle().apply {
                putBoolean(ARGS_SHORT_MODE, shortMode)
            }
            return BasicAuthLoginFragment().apply { arguments = args }
        }
    }
}
