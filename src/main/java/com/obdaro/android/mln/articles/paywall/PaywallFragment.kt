/*
 * Reads the paywall text setting, parsed from JSON into PaywallResources, and fills the meter
 * title, description and button from it. The button opens PaywallLoginActivity. On each resume the
 * fragment checks the session paywall and, if the user is authorized, asks the activity to remove
 * it, which covers the return from a successful login. Links in the assist text call back through
 * the PaywallAssistListener methods, which start the email or call intent and only log when no app
 * takes it.
 */
package com.obdaro.android.mln.articles.paywall

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.paywall.config.PaywallResources
import com.obdaro.android.mln.databinding.FragmentPaywallMeterBinding
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.network.util.OkUtil

import timber.log.Timber

/**
 * The overlay put over the article stream when the meter denies an article: it holds the stream back
 * and offers the login screen. The activity, a [PaywallStatusListener], removes it once the user is
 * entitled.
 */
class PaywallFragment : Fragment(), AssistTextUtil.PaywallAssistListener {
    interface PaywallStatusListener {
        fun onPaywallDismissed(paywallFragment: PaywallFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPaywallMeterBinding.inflate(inflater, container, false)
        // An absent setting gives null, and the screen then keeps the layout's own texts and shows
        // no assist text.
        val paywallResources = MobileLocalNews.getSettingRetriever()
            .getSettingForKey("PAYWALL_TEXT_CONFIG_OBJECT", OkUtil.mapJsonFromString(PaywallResources::class.java))
            .orNull()
        paywallResources?.meterResources?.let { meter ->
            binding.meterTitle.text = meter.title
            binding.meterDescription.text = meter.description
            // The action replaces the button text only when present, while title and description
            // are set even when null.
            meter.action?.let { binding.actionButton.text = it }
        }
        binding.actionButton.setBackgroundColor(MobileLocalNews.getAppThemeTinter().color)
        binding.actionButton.setOnClickListener { startActivity(PaywallLoginActivity.newIntent(requireContext())) }
        binding.assistText.movementMethod = LinkMovementMethod.getInstance()
        // LinkMovementMethod, set just before, makes the span's links clickable, and this fragment
        // receives their taps as the listener.
        binding.assistText.text = paywallResources?.let { AssistTextUtil.getAssistTextSpan(this.resources, it, this).orNull() }
        // The dimmed, clickable frame keeps the stream below from taking touches.
        return FrameLayout(inflater.context).apply {
            // An alpha of 0x66 is 102 of 255, about 40 percent black.
            setBackgroundColor(Color.argb(0x66, 0, 0, 0))
            isClickable = true
            // The card sits at the bottom, full width and only as tall as its content.
            addView(binding.root, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
    }

    override fun onResume() {
        super.onResume()
        // A missing paywall or status counts as not authorized, so the overlay stays.
        if (MLNSession.getExistingInstance(requireContext()).getPaywall()?.status?.isUserAuthorized == true) {
            (activity as? PaywallStatusListener)?.onPaywallDismissed(this)
        }
    }

    override fun sendEmail(to: String, subject: String, sendEmailIntent: Intent) = startIfHandled(sendEmailIntent)

    override fun callPhoneNumber(phone: String, callPhoneIntent: Intent) = startIfHandled(callPhoneIntent)

    private fun startIfHandled(intent: Intent) {
        // startActivity throws when no app handles the intent. Catching it keeps the fragment
        // alive and logs the intent's action.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Timber.e(e, "No app to handle %s", intent.action)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = PaywallFragment()
    }
}
