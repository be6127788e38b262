/*
 * Shows the onboarding step where the user picks topics, embedding a TopicCustomizationFragment as
 * a child above a tinted next button. onViewCreated creates the child and puts it in the
 * container, and the button calls continueOnboarding. On each onResume the fragment checks the
 * push manager and, if push is enabled, calls enableSelection. That call enables the child and
 * subscribes it to all topics the first time only. The topicsShown flag survives recreation
 * through the saved state, so the subscribe-all default is not repeated after a restore.
 */
package com.obdaro.android.mln.app.onboarding

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.graphics.Color
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.pushsettings.PushCustomizationFragment.TopicCustomizationFragment
import com.obdaro.android.mln.application.MobileLocalNews

/**
 * Looks up a child view by id and fails with a descriptive message when it is missing or of another type.
 */
private inline fun <reified T : View> View.findRequiredView(id: Int): T =
    findViewById<View>(id) as? T
        ?: throw IllegalStateException(
            "Unable to find view with id " + resources.getResourceEntryName(id) +
                " and type " + T::class.java.simpleName
        )

class OnboardingTopicSelectionFragment : Fragment() {
    // Chooses the next button's label: the next text when true, the done text otherwise.
    private var hasWeather = false
    private var tint = 0
    private lateinit var fragmentContainer: FrameLayout
    private lateinit var nextButton: Button
    // Null until onViewCreated runs, and enableSelection does nothing while it is null.
    private var selectionFragment: TopicCustomizationFragment? = null
    // Guards the subscribe-all default so it runs only the first time topics are enabled by this
    // fragment, kept across recreation through the saved state.
    private var topicsShown = false
    // Public and repeatable: every call enables the child again, but subscribeAll runs only while
    // topicsShown is still false.
    fun enableSelection() {
        if (selectionFragment != null) {
            selectionFragment!!.setEnabled(true)
            if (!topicsShown) {
                topicsShown = true
                //The first time the topics are shown, subscribe to all by default
                selectionFragment!!.subscribeAll(selectionFragment!!.requireContext())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hasWeather = arguments?.getBoolean(EXTRA_HAS_WEATHER) ?: false
        tint = arguments?.getInt(EXTRA_TINT) ?: 0
        // A fresh start has no saved state, so the first enable subscribes to all topics.
        topicsShown = savedInstanceState?.getBoolean(STATE_TOPICS_SHOWN) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the guard so that recreating the fragment does not subscribe to all topics a
        // second time.
        outState.putBoolean(STATE_TOPICS_SHOWN, topicsShown)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_onboarding_topic_selection,
            container,
            false
        )
        fragmentContainer = view.findRequiredView(R.id.fragment_container)
        nextButton = view.findRequiredView(R.id.next_button)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity =
            activity as? OnboardingActivity
                ?: throw IllegalStateException("Must be attached to onboarding activity.")
        val topicSelection =
            TopicCustomizationFragment.newInstance(true)
        selectionFragment = topicSelection
        // replace removes whatever the container already holds, including a child restored after
        // recreation, so selectionFragment always refers to the instance created here.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, topicSelection, "TOPIC_CUSTOMIZATION")
            .commit()
        // Opaque white text on the tinted background.
        nextButton.setTextColor(Color.WHITE)
        // Fills the button background with the tint passed to newInstance.
        nextButton.background = ColorDrawable(tint)
        if (hasWeather) {
            nextButton.setText(R.string.ww_next_button)
        } else {
            nextButton.setText(R.string.ww_done_button)
        }
        // Goes on without any commit step of its own, since topic choices are handled by the child
        // fragment.
        nextButton.setOnClickListener { activity.continueOnboarding() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        nextButton.setOnClickListener(null)
    }

    // Because this check runs on every resume, a push setting that is turned on elsewhere enables
    // the selection when the user returns.
    override fun onResume() {
        super.onResume()
        val pushManager =
            MobileLocalNews.getPushModule().pushManager
        if (pushManager.isPushEnabled) {
            enableSelection()
        }
    }

    companion object {
        @JvmStatic
        val TAG: String = OnboardingTopicSelectionFragment::class.java.simpleName
        private const val EXTRA_HAS_WEATHER = "EXTRA_HAS_WEATHER"
        private const val EXTRA_TINT = "EXTRA_TINT"
        private const val STATE_TOPICS_SHOWN = "STATE_TOPICS_SHOWN"
        /**
         * Stores both values in a Bundle, so they are still there after the system recreates the
         * fragment.
         */
        @JvmStatic
		fun newInstance(hasWeather: Boolean, tint: Int): OnboardingTopicSelectionFragment {
            val fragment =
                OnboardingTopicSelectionFragment()
            val arguments = Bundle()
            arguments.putBoolean(
                EXTRA_HAS_WEATHER,
                hasWeather
            )
            arguments.putInt(EXTRA_TINT, tint)
            fragment.arguments = arguments
            return fragment
        }
    }
}
