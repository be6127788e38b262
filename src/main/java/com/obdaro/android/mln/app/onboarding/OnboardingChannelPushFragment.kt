/*
 * Shows the onboarding step that asks about push notifications, with artwork and text chosen by
 * whether the user has channels. newInstance stores that flag and a tint in the arguments, and
 * onCreate reads them back before onCreateView uses them. onViewCreated requires an
 * OnboardingActivity host, wires the two buttons to it and registers the fragment as a
 * CommitListener. When the activity calls onCommitChanges, the fragment passes its current push
 * choice back through setPushUpdate.
 */
package com.obdaro.android.mln.app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.squareup.picasso.Picasso
import pl.droidsonroids.gif.GifImageView

/**
 * Looks up a child view by id and fails with a descriptive message when it is missing or of another type.
 */
private inline fun <reified T : View> View.findRequiredView(id: Int): T =
    findViewById<View>(id) as? T
        ?: throw IllegalStateException(
            "Unable to find view with id " + resources.getResourceEntryName(id) +
                " and type " + T::class.java.simpleName
        )

class OnboardingChannelPushFragment : Fragment(), OnboardingActivity.CommitListener {
    // Chooses between the alerts and the notifications variants, and is passed with every push
    // update; it is false when the argument is absent.
    private var hasChannels = false
    // ARGB color int used as the next button's text color; it defaults to 0 when the argument is
    // absent.
    private var tint = 0
    private lateinit var backgroundView: ImageView
    private lateinit var phoneImageView: ImageView
    private lateinit var alertGif: GifImageView
    private lateinit var titleView: TextView
    private lateinit var summaryView: TextView
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button
    // Only the next button sets this flag, so a commit that arrives before that tap reports false
    // to setPushUpdate.
    private var shouldEnablePush = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here because onCreate runs before onCreateView, which already branches on
        // hasChannels.
        hasChannels = arguments?.getBoolean(EXTRA_HAS_CHANNELS) ?: false
        tint = arguments?.getInt(EXTRA_TINT) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.fragment_onboarding_channel_push, container, false)
        backgroundView = view.findRequiredView(R.id.background_view)
        phoneImageView = view.findRequiredView(R.id.phone_image)
        alertGif = view.findRequiredView(R.id.alert_gif)
        titleView = view.findRequiredView(R.id.title)
        summaryView = view.findRequiredView(R.id.summary)
        // Both branches set the GIF background, the title and the summary, so each variant
        // replaces all three.
        if (hasChannels) {
            alertGif.setBackgroundResource(R.drawable.onboarding_alerts_gif)
            titleView.setText(R.string.channel_push_title)
            summaryView.setText(R.string.channel_push_summary)
        } else {
            alertGif.setBackgroundResource(R.drawable.onboarding_notifications_gif)
            titleView.setText(R.string.channel_less_push_title)
            summaryView.setText(R.string.channel_less_push_summary)
        }
        skipButton = view.findRequiredView(R.id.skip_button)
        skipButton.setText(R.string.not_now)
        nextButton = view.findRequiredView(R.id.next_button)
        nextButton.setText(R.string.notify_me)
        nextButton.setTextColor(tint)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment is hosted by any other activity; the cast reference is captured
        // by both click listeners below.
        val activity =
            activity as? OnboardingActivity
                ?: throw IllegalStateException("Must be attached to an onboarding activity.")
        Picasso.get().load(R.drawable.onboarding_phone_skin).into(phoneImageView)
        Picasso.get().load(R.drawable.onboarding_push_background).into(backgroundView)
        // The theme tinter's filter is set on the view, so it also colors the image Picasso loads
        // into it.
        backgroundView.setColorFilter(
            MobileLocalNews.getAppThemeTinter().alphaTintFilter(0.7f)
        )
        skipButton.setOnClickListener { activity.skipPush() }
        // The flag is set before the activity is called, so a later onCommitChanges sends the same
        // true value again.
        nextButton.setOnClickListener {
            shouldEnablePush = true
            activity.setPushUpdate(shouldEnablePush, hasChannels)
            activity.continueOnboarding()
        }
        // Registering lets the activity call onCommitChanges on this fragment.
        activity.addListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the lambdas, which hold the activity reference, when the view goes away.
        skipButton.setOnClickListener(null)
        nextButton.setOnClickListener(null)
    }

    // Sends the latest choice, which is false unless the next button was tapped.
    override fun onCommitChanges(onboarding: OnboardingActivity) {
        onboarding.setPushUpdate(shouldEnablePush, hasChannels)
    }

    companion object {
        @JvmStatic
        val TAG: String = OnboardingChannelPushFragment::class.java.simpleName
        private const val EXTRA_HAS_CHANNELS = "EXTRA_HAS_CHANNELS"
        private const val EXTRA_TINT = "EXTRA_TINT"
        /**
         * Builds the fragment with its arguments in a Bundle, so onCreate can read them back after
         * the system recreates it.
         */
        @JvmStatic
		fun newInstance(hasChannels: Boolean, tint: Int): OnboardingChannelPushFragment {
            val fragment =
                OnboardingChannelPushFragment()
            val arguments = Bundle()
            arguments.putBoolean(EXTRA_HAS_CHANNELS, hasChannels)
            arguments.putInt(EXTRA_TINT, tint)
            fragment.arguments = arguments
            return fragment
        }
    }
}
