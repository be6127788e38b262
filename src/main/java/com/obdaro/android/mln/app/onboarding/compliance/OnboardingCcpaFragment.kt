/*
 * Shows the CCPA onboarding screen: it inflates a layout, fills its texts from the compliance
 * module's CCPA config, and tints the shield image, policy button and accept button with a color
 * passed in through the fragment arguments. The accept and exit buttons both report canTrack to
 * the hosting OnboardingActivity and then continue onboarding, while the policy button opens
 * CcpaActivity. A global layout listener on the accept button decides once, after layout, whether
 * the shield image fits or must be hidden. The host must be an OnboardingActivity, since
 * onCreateView throws otherwise.
 */
package com.obdaro.android.mln.app.onboarding.compliance

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.onboarding.OnboardingActivity
import com.obdaro.android.mln.app.onboarding.utils.OutlineButton
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.settings.ccpa.CcpaActivity
import com.ixrotor.android.mln.kotlin.extensions.findDrawable

/**
 * Finds a child view of the given type, failing with a descriptive message when it is missing.
 */
private inline fun <reified T : View> View.findViewOrThrow(id: Int): T =
    findViewById<View>(id) as? T
        ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

class OnboardingCcpaFragment : Fragment(), OnboardingActivity.CommitListener {
    private lateinit var ccpaImageView: ImageView
    private var needToHideImage = false
    // Read from the arguments in onCreate; stays 0 (fully transparent black as a ColorInt) when no
    // value was passed.
    private var tint: Int = 0
    private var canTrack = true

    private var titleView: TextView? = null
    private var bodyView: TextView? = null
    private var disclaimerView: TextView? = null

    private lateinit var scrollView: ScrollView
    private lateinit var xButton: ImageButton
    private lateinit var seePolicyButton: OutlineButton
    private lateinit var acceptButton: Button

    // Hides the image when the scroll content would push past the accept button
    private val globalListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Until both views exist and have been laid out, the listener stays registered and simply
        // runs again on the next layout pass.
        if (this::acceptButton.isInitialized && acceptButton.isLaidOut && this::scrollView.isInitialized && scrollView.isLaidOut) {
            val scrollContent = scrollView.getChildAt(0)
            // The content height is compared with the button's top inside its own parent; for
            // example, content 900px tall against a top of 800 hides the image.
            if (scrollContent.height > acceptButton.top) {
                needToHideImage = true
                ccpaImageView.visibility = View.GONE
            } else {
                needToHideImage = false
                ccpaImageView.visibility = View.VISIBLE
            }
            // Unregistering after the first decision keeps the shrink caused by hiding the image
            // from triggering another pass that would show it again.
            removeGlobalListener()
        }
    }

    // Dereferences acceptButton, so callers must make sure it is initialized first.
    private fun removeGlobalListener() {
        acceptButton.viewTreeObserver.removeOnGlobalLayoutListener(globalListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tint = arguments?.getInt(EXTRA_TINT) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_onboarding_ccpa, container, false)
        val activity = activity
        if (activity is OnboardingActivity) {
            val ccpaConfig = MobileLocalNews.getComplianceModule().ccpaConfig
            // Shared by the accept and exit buttons, so both leave the screen the same way.
            val listener = View.OnClickListener {
                activity.setCcpaUpdate(canTrack)
                activity.continueOnboarding()
            }
            scrollView = view.findViewOrThrow(R.id.scroll_view)
            ccpaImageView = view.findViewOrThrow<ImageView>(R.id.ccpa_shields).apply {
                setImageDrawable(findDrawable(inflater.context, R.drawable.ccpa_shields))
                // The alpha is (0.7 * 255).toInt() = 178, combined with the tint's RGB; SRC_ATOP
                // paints that color only over the image's non-transparent pixels.
                colorFilter = PorterDuffColorFilter(Color.argb((.7f * 255).toInt(), Color.red(tint), Color.green(tint), Color.blue(tint)), PorterDuff.Mode.SRC_ATOP)
            }
            titleView = view.findViewOrThrow<TextView>(R.id.title).apply {
                text = ccpaConfig.welcomeText.title
            }

            bodyView = view.findViewOrThrow<TextView>(R.id.body).apply {
                text = ccpaConfig.welcomeText.body
            }
            disclaimerView = view.findViewOrThrow<TextView>(R.id.disclaimer).apply {
                text = ccpaConfig.welcomeText.disclaimer
            }
            seePolicyButton = view.findViewOrThrow<OutlineButton>(R.id.see_policy).apply {
                text = ccpaConfig.welcomeText.privacyButtonText
                setTextColor(tint)
                setColor(tint)
                setOnClickListener {
                    launchCcpaPolicy()
                }
            }

            acceptButton = view.findViewOrThrow<Button>(R.id.accept).apply {
                text = ccpaConfig.welcomeText.acceptButtonText
                setTextColor(Color.WHITE)
                background = ColorDrawable(tint)
                setOnClickListener(listener)
                // Registered here so the fit check runs once the first layout has given the button
                // its position.
                viewTreeObserver.addOnGlobalLayoutListener(globalListener)
            }

            xButton = view.findViewOrThrow<ImageButton>(R.id.exit).apply {
                setOnClickListener(listener)
            }
        } else {
            // The click listener and the setCcpaUpdate calls need OnboardingActivity methods, so
            // any other host is rejected.
            throw IllegalStateException("Must be attached to an onboarding activity.")
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (this::seePolicyButton.isInitialized) {
            seePolicyButton.setOnClickListener(null)
        }
        if (this::acceptButton.isInitialized) {
            acceptButton.setOnClickListener(null)
            // Stops a pending fit check from touching views of a destroyed layout; it sits inside
            // the isInitialized guard because removeGlobalListener dereferences acceptButton.
            removeGlobalListener()
        }
        if (this::xButton.isInitialized) {
            xButton.setOnClickListener(null)
        }
    }

    private fun launchCcpaPolicy() {
        // When the fragment is detached, activity is null and no screen is launched.
        activity?.let { _activity ->
            startActivity(CcpaActivity.newIntent(_activity, CcpaActivity.CcpaPage.POLICY, true))
        }
    }

    // Reports the same flag as the buttons but does not continue onboarding.
    override fun onCommitChanges(onboarding: OnboardingActivity) {
        onboarding.setCcpaUpdate(canTrack)
    }

    companion object {
        @JvmStatic
        val TAG: String = OnboardingCcpaFragment::class.java.simpleName
        /**
         * Prefixed with TAG so the argument key is specific to this fragment.
         */
        private val EXTRA_TINT = "$TAG.EXTRA_TINT"

        @JvmStatic
        fun newInstance(@ColorInt tint: Int): OnboardingCcpaFragment {
            return OnboardingCcpaFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_TINT, tint)
                }
            }
        }
    }
}
