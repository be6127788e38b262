/*
 * Shows an app open ad as a fragment and removes it once the ad is used, skipped or swiped away.
 * onCreateView inflates and tints the layout, attaches a SwipeTouchListener to the scrollable area
 * and starts a looping hint animation. That listener hands each touch first to a tap detector
 * aimed at the ad image. onActivityCreated then takes the ad from the host activity, loads its
 * image and records an impression. With no ad it removes the fragment at once. passiveAnimation is
 * shared by the swipe callbacks: paused when a drag starts, resumed on cancel and ended on
 * dismissal.
 */
package com.obdaro.android.mln.ads.views.appopen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.mediation.AdResponse;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.ixrotor.android.mln.views.utils.AppThemeTinter;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

/**
 * The container fragment for the app open ad.
 */

public class AppOpenAdFragment extends Fragment implements View.OnClickListener, TargetViewSingleTapGestureListener.Listener, SwipeTouchListener.Listener {
    /**
     * Milliseconds for fades and the spring-back, and also the multiplier that turns swipe
     * velocity (px/ms) into dismissal travel in onDismissedWithSwipe.
     */
    public static final int DEFAULT_ANIM_DURATION = 250;

    private View scrollableArea = null;
    View backgroundView = null;
    ImageView gestureArrowHintView = null;
    ImageView creativeImageView;
    private TextView gestureTextHintView;
    private Button ctaButton;
    private Button skipButton;

    @Nullable
    AdResponse.AppOpen appOpenNativeAd;

    /**
     * Created only in onCreateView; onStartSwipe and onCancelSwipe use it without a null check, so
     * swipe callbacks must not arrive before the view exists.
     */
    AnimatorSet passiveAnimation;
    private GestureDetector gestureDetector;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        backgroundView = inflater.inflate(R.layout.app_open_dialog_fragment, container, false);


        final View adLayout = backgroundView.findViewById(R.id.adlayout);
        scrollableArea = backgroundView.findViewById(R.id.scrollable_area);
        gestureArrowHintView = backgroundView.findViewById(R.id.arrow);
        gestureTextHintView = backgroundView.findViewById(R.id.gestureHint);

        creativeImageView = adLayout.findViewById(R.id.adImage);
        ctaButton = adLayout.findViewById(R.id.ctaButton);
        skipButton = adLayout.findViewById(R.id.skipButton);
        AppThemeTinter tinter = MobileLocalNews.getAppThemeTinter();
        // tint the header background and CTA text with the brand color
        adLayout.findViewById(R.id.header_text).setBackgroundColor(tinter.getColor());
        ctaButton.setTextColor(tinter.getColor());


        // pass the interface listener in
        gestureDetector = new GestureDetector(container.getContext(), new TargetViewSingleTapGestureListener(creativeImageView, this));

        // The swipe listener feeds every event to gestureDetector first, so a confirmed tap inside
        // the ad image becomes onAdClicked rather than part of a drag.
        scrollableArea.setOnTouchListener(new SwipeTouchListener(this, gestureDetector));


        //region animation stuff
        // bounce the arrow hint vertically and pulse the text hint, looping

        float density = ( getResources().getDisplayMetrics().density);
        // define keyframes as fractions of an 80-step loop
        int frames = 80;
        // Hop height is 8dp in pixels; at density 2 it is 16 px, and the keyframes use it negated,
        // so the arrow moves up.
        float translate = density * 8f;
        // Each keyframe sits at frame/80 of the 4000 ms loop, so one frame is 50 ms; frame 2 is
        // fraction 0.025, or 100 ms in.
        Keyframe fd0 = Keyframe.ofFloat(getFrame(0, frames), 0f);
        Keyframe fd1 = Keyframe.ofFloat(getFrame(2, frames), -translate);
        Keyframe fd2 = Keyframe.ofFloat(getFrame(4, frames), 0f);
        Keyframe fd3 = Keyframe.ofFloat(getFrame(6, frames), -translate);
        Keyframe fd4 = Keyframe.ofFloat(getFrame(8, frames), 0f);
        // Holding 0 from frame 8 to 10 adds a pause before the third, slower hop (frames 10 to
        // 17), which lines up with the text pulse below.
        Keyframe fd5 = Keyframe.ofFloat(getFrame(10, frames), 0f);
        Keyframe fd6 = Keyframe.ofFloat(getFrame(12, frames), -translate);
        Keyframe fd7 = Keyframe.ofFloat(getFrame(17, frames), 0f);
        @SuppressLint("Recycle") PropertyValuesHolder pvhTY = PropertyValuesHolder.ofKeyframe("translationY", fd0, fd1, fd2, fd3, fd4, fd5, fd6, fd7);
        ObjectAnimator translationAnimation = ObjectAnimator.ofPropertyValuesHolder(gestureArrowHintView, pvhTY);
        // Both animators repeat forever with the same 4000 ms duration, so the arrow and text stay
        // in step inside the set.
        translationAnimation.setRepeatCount(ValueAnimator.INFINITE);
        translationAnimation.setDuration(4000);

        Keyframe fs0 = Keyframe.ofFloat(getFrame(0, frames), 1f);
        Keyframe fs1 = Keyframe.ofFloat(getFrame(10, frames), 1f);
        // Peak scale 1.3 at frame 12 (600 ms) matches the top of the arrow's third hop.
        Keyframe fs2 = Keyframe.ofFloat(getFrame(12, frames), 1.3f);
        Keyframe fs3 = Keyframe.ofFloat(getFrame(17, frames), 1f);
        // A keyframe at fraction 1 holds scale 1 from 850 ms to the end of each 4000 ms cycle.
        Keyframe fs4 = Keyframe.ofFloat(getFrame(80, frames), 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("scaleY", fs0, fs1, fs2, fs3, fs4);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("scaleX", fs0, fs1, fs2, fs3, fs4);
        ObjectAnimator scaleTextHint = ObjectAnimator.ofPropertyValuesHolder(gestureTextHintView, pvhX, pvhY);
        scaleTextHint.setRepeatCount(ValueAnimator.INFINITE);
        scaleTextHint.setDuration(4000);
        passiveAnimation = new AnimatorSet();
        passiveAnimation.playTogether(translationAnimation, scaleTextHint);
        passiveAnimation.start();
        // end of animation stuff
        //endregion

        return backgroundView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The host activity must implement AppOpenAdHost, or this throws.
        if (!(activity instanceof AppOpenAdHost)) {
            throw new IllegalStateException("Host context must implement AppOpenAdListener interface");
        }
        final AppOpenAdHost host = (AppOpenAdHost) activity;
        appOpenNativeAd = host.getAppOpenAd();

        // With a null ad, the buttons never get click listeners and the fragment removes itself.
        if (appOpenNativeAd != null) {
            Picasso.get()
                    .load(appOpenNativeAd.getImageUrl())
                    .into(creativeImageView);
            // Runs each time onActivityCreated finds an ad, so each call records one impression.
            appOpenNativeAd.recordImpression(activity);
            ctaButton.setText(appOpenNativeAd.getCallToAction());
            // Only the two buttons get listeners here; image taps come through onAdClicked.
            ctaButton.setOnClickListener(this);
            skipButton.setOnClickListener(this);
        } else {
            Timber.e("AppOpen ad constructed without an ad to display (maybe config change?)");
            removeSelf();
        }

    }

    @Override
    public void onClick(View view) {
        AppOpenAdHost host = (AppOpenAdHost)getActivity();
        // Does nothing if the fragment is detached or has no ad. The CTA button or image id sends
        // the click to the ad and removes the fragment. Any other view, here the skip button, goes
        // through the swipe-dismiss path.
        if (host != null && appOpenNativeAd != null) {
            if (view.getId() == ctaButton.getId() || creativeImageView.getId() == view.getId()) {
                Context context = view.getContext();
                appOpenNativeAd.handleClick(context, "CallToAction");
                removeSelf();
            } else {
                // dismiss as if swiped
                onDismissedWithSwipe(scrollableArea, 0f);
            }
        }
    }

    @Override
    public void onAdClicked(View v) {
        // a tap anywhere in the ad image counts as a CTA click
        onClick(v);
    }


    @Override
    public void onStartSwipe() {
        // AnimatorSet.pause needs API 19; below that the loop keeps running behind the faded-out
        // hints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // pause the hint animation while swiping
            passiveAnimation.pause();
        }
        gestureArrowHintView.animate().alpha(0f).setDuration(150);
        gestureTextHintView.animate().alpha(0f).setDuration(150);

    }

    @Override
    public void onCancelSwipe() {
        // Springs the dragged area back from wherever SwipeTouchListener left its translationY.
        scrollableArea.animate().translationY(0).setDuration(DEFAULT_ANIM_DURATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            passiveAnimation.resume();
        }
        gestureArrowHintView.animate().alpha(1f).setDuration(150);
        gestureTextHintView.animate().alpha(1f).setDuration(150);
    }

    @Override
    public void onDismissedWithSwipe(View v, float swipeVelocity) {

        Timber.d("up current: %f,  velocity: %f", v.getY(), (swipeVelocity * 100));
        // Travel is DEFAULT_ANIM_DURATION times velocity: a velocity of -2 px/ms moves the area
        // 500 px up while it fades.
        v.animate().translationYBy(DEFAULT_ANIM_DURATION * swipeVelocity)
                .alpha(0)
                .setDuration(DEFAULT_ANIM_DURATION);


        View vParent = (View) v.getParent();
        // Removal hangs on the end of the parent's fade, not the child's. onAnimationCancel does
        // nothing, so a cancelled fade leaves the fragment in place.
        vParent.animate().alpha(0f)
                .setDuration(DEFAULT_ANIM_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeSelf();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

        if (passiveAnimation != null) {
            // Ends the infinite hint loops so they stop driving the hint views once dismissal
            // starts.
            passiveAnimation.end();
        }

    }

    private void removeSelf() {
        Timber.d("Removing AppOpen ad fragment");
        FragmentManager fragmentManager = null;
        try {
            // getParentFragmentManager throws IllegalStateException when the fragment is not
            // associated with a manager. That case is caught and removal is skipped.
            fragmentManager = getParentFragmentManager();
        } catch (IllegalStateException ise) {
            // not attached to a fragment manager; nothing to remove from
        }
        if (fragmentManager != null) {
            // commitAllowingStateLoss lets removal go through even after the host has saved its
            // state, for example when the fade ends late.
            fragmentManager.beginTransaction().remove(AppOpenAdFragment.this).commitAllowingStateLoss();
        }
    }

    /**
     * Converts a frame index to a keyframe fraction, e.g. 12 of 80 gives 0.15; every caller passes
     * 80.
     */
    private float getFrame(int frame, int frameCount) {
        return (float) frame / (float) (frameCount);
    }

    /**
     * A null ad from getAppOpenAd makes the fragment remove itself in onActivityCreated.
     */
    public interface AppOpenAdHost {
        @Nullable
        AdResponse.AppOpen getAppOpenAd();
    }
}
