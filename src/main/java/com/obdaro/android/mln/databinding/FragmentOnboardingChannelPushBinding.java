/*
 * Gives typed access to an onboarding layout that holds a GifImageView, a background image and a
 * phone image, title and summary text, next and skip buttons, and the guidelines and barriers that
 * place them. inflate builds the tree from the layout resource without attaching it during
 * inflation and then delegates to bind. bind is also the entry point for a tree built elsewhere.
 * It looks up eighteen children in a fixed order and stops at the first absent one, throwing with
 * its resource name. Only when all eighteen are present does it call the private constructor, so
 * no instance ever has unset fields.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

import pl.droidsonroids.gif.GifImageView;

public final class FragmentOnboardingChannelPushBinding implements ViewBinding {
  /**
   * The root is held privately and is not one of the looked-up children; getRoot returns it typed
   * as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * GifImageView comes from the pl.droidsonroids.gif package; the lookup result is cast to it, so
   * a plain ImageView with this ID would fail with ClassCastException.
   */
  @NonNull
  public final GifImageView alertGif;

  @NonNull
  public final ImageView backgroundView;

  @NonNull
  public final Guideline leftGifInset;

  @NonNull
  public final Guideline leftPhoneInset;

  @NonNull
  public final Guideline leftTextInset;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ImageView phoneImage;

  @NonNull
  public final Guideline rightGifInset;

  @NonNull
  public final Guideline rightPhoneInset;

  @NonNull
  public final Guideline rightTextInset;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final TextView summary;

  /**
   * Barrier fields are ConstraintLayout helpers; bind requires them just as it requires the
   * visible views.
   */
  @NonNull
  public final Barrier summaryGifBarrier;

  @NonNull
  public final Barrier summaryPhoneBarrier;

  @NonNull
  public final TextView title;

  @NonNull
  public final Guideline topGifInset;

  @NonNull
  public final Guideline topPhoneInset;

  @NonNull
  public final Guideline topTextInset;

  /**
   * Each argument is assigned to its field once. There are nine Guideline parameters and two
   * Barrier parameters, so swapping arguments of the same type compiles but binds the wrong
   * helper; the order of bind's call must match this list.
   */
  private FragmentOnboardingChannelPushBinding(@NonNull ConstraintLayout rootView,
      @NonNull GifImageView alertGif, @NonNull ImageView backgroundView,
      @NonNull Guideline leftGifInset, @NonNull Guideline leftPhoneInset,
      @NonNull Guideline leftTextInset, @NonNull Button nextButton, @NonNull ImageView phoneImage,
      @NonNull Guideline rightGifInset, @NonNull Guideline rightPhoneInset,
      @NonNull Guideline rightTextInset, @NonNull Button skipButton, @NonNull TextView summary,
      @NonNull Barrier summaryGifBarrier, @NonNull Barrier summaryPhoneBarrier,
      @NonNull TextView title, @NonNull Guideline topGifInset, @NonNull Guideline topPhoneInset,
      @NonNull Guideline topTextInset) {
    this.rootView = rootView;
    this.alertGif = alertGif;
    this.backgroundView = backgroundView;
    this.leftGifInset = leftGifInset;
    this.leftPhoneInset = leftPhoneInset;
    this.leftTextInset = leftTextInset;
    this.nextButton = nextButton;
    this.phoneImage = phoneImage;
    this.rightGifInset = rightGifInset;
    this.rightPhoneInset = rightPhoneInset;
    this.rightTextInset = rightTextInset;
    this.skipButton = skipButton;
    this.summary = summary;
    this.summaryGifBarrier = summaryGifBarrier;
    this.summaryPhoneBarrier = summaryPhoneBarrier;
    this.title = title;
    this.topGifInset = topGifInset;
    this.topPhoneInset = topPhoneInset;
    this.topTextInset = topTextInset;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingChannelPushBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed so inflation can build layout parameters for it, but the view is attached
   * only through addView when attachToParent is true, and in that case parent must not be null.
   */
  @NonNull
  public static FragmentOnboardingChannelPushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_channel_push, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingChannelPushBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id first, looks up that ID under rootView, and breaks out on null, so after
    // the block id names the missing view.
    missingId: {
      id = R.id.alert_gif;
      GifImageView alertGif = rootView.findViewById(id);
      if (alertGif == null) {
        break missingId;
      }

      id = R.id.background_view;
      ImageView backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.left_gif_inset;
      Guideline leftGifInset = rootView.findViewById(id);
      if (leftGifInset == null) {
        break missingId;
      }

      id = R.id.left_phone_inset;
      Guideline leftPhoneInset = rootView.findViewById(id);
      if (leftPhoneInset == null) {
        break missingId;
      }

      id = R.id.left_text_inset;
      Guideline leftTextInset = rootView.findViewById(id);
      if (leftTextInset == null) {
        break missingId;
      }

      // R.id constants are shared across layouts, so next_button is the same ID used in other
      // onboarding bindings; the search is limited to this root's subtree, so there is no clash.
      id = R.id.next_button;
      Button nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.phone_image;
      ImageView phoneImage = rootView.findViewById(id);
      if (phoneImage == null) {
        break missingId;
      }

      id = R.id.right_gif_inset;
      Guideline rightGifInset = rootView.findViewById(id);
      if (rightGifInset == null) {
        break missingId;
      }

      id = R.id.right_phone_inset;
      Guideline rightPhoneInset = rootView.findViewById(id);
      if (rightPhoneInset == null) {
        break missingId;
      }

      id = R.id.right_text_inset;
      Guideline rightTextInset = rootView.findViewById(id);
      if (rightTextInset == null) {
        break missingId;
      }

      id = R.id.skip_button;
      Button skipButton = rootView.findViewById(id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = rootView.findViewById(id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.summary_gif_barrier;
      Barrier summaryGifBarrier = rootView.findViewById(id);
      if (summaryGifBarrier == null) {
        break missingId;
      }

      id = R.id.summary_phone_barrier;
      Barrier summaryPhoneBarrier = rootView.findViewById(id);
      if (summaryPhoneBarrier == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_gif_inset;
      Guideline topGifInset = rootView.findViewById(id);
      if (topGifInset == null) {
        break missingId;
      }

      id = R.id.top_phone_inset;
      Guideline topPhoneInset = rootView.findViewById(id);
      if (topPhoneInset == null) {
        break missingId;
      }

      id = R.id.top_text_inset;
      Guideline topTextInset = rootView.findViewById(id);
      if (topTextInset == null) {
        break missingId;
      }

      // This is reached only when every lookup returned a view. The root cast fails with
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentOnboardingChannelPushBinding((ConstraintLayout) rootView, alertGif,
          backgroundView, leftGifInset, leftPhoneInset, leftTextInset, nextButton, phoneImage,
          rightGifInset, rightPhoneInset, rightTextInset, skipButton, summary, summaryGifBarrier,
          summaryPhoneBarrier, title, topGifInset, topPhoneInset, topTextInset);
    }
    // Example: if alert_gif through summary are found but summary_gif_barrier is absent, id equals
    // R.id.summary_gif_barrier, and getResourceName turns it into the
    // package:id/summary_gif_barrier form that is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
