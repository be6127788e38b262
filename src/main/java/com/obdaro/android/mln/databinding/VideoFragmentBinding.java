/*
 * Binds the video_fragment layout, whose root serves both as the binding root and as fragmentRoot.
 * It finds a player container and a VideoPlayerView by id. The view under subscription_topper is
 * handed to ViewSubscriptionViewholderBinding.bind, so that nested layout is reached through its
 * own binding object. Any id that is not found ends binding with a NullPointerException naming it.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.views.VideoPlayerView;

public final class VideoFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout fragmentRoot;

  @NonNull
  public final FrameLayout playerContainer;

  /**
   * Holds a binding object rather than a view; its getRoot is expected to be the view found under
   * subscription_topper.
   */
  @NonNull
  public final ViewSubscriptionViewholderBinding subscriptionTopper;

  @NonNull
  public final VideoPlayerView videoPlayer;

  private VideoFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentRoot, @NonNull FrameLayout playerContainer,
      @NonNull ViewSubscriptionViewholderBinding subscriptionTopper,
      @NonNull VideoPlayerView videoPlayer) {
    this.rootView = rootView;
    this.fragmentRoot = fragmentRoot;
    this.playerContainer = playerContainer;
    this.subscriptionTopper = subscriptionTopper;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because addView is called on it.
   */
  @NonNull
  public static VideoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.video_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type fails with ClassCastException
      // instead of a missing-id message.
      ConstraintLayout fragmentRoot = (ConstraintLayout) rootView;

      id = R.id.player_container;
      FrameLayout playerContainer = rootView.findViewById(id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.subscription_topper;
      // Looked up as a plain View because only its presence is checked here; the nested binding
      // below finds the views inside it.
      View subscriptionTopper = rootView.findViewById(id);
      if (subscriptionTopper == null) {
        break missingId;
      }
      // The nested bind runs before video_player is looked up, so anything it throws for the
      // included layout appears before a missing video_player would be reported.
      ViewSubscriptionViewholderBinding binding_subscriptionTopper = ViewSubscriptionViewholderBinding.bind(subscriptionTopper);

      id = R.id.video_player;
      VideoPlayerView videoPlayer = rootView.findViewById(id);
      if (videoPlayer == null) {
        break missingId;
      }

      return new VideoFragmentBinding((ConstraintLayout) rootView, fragmentRoot, playerContainer,
          binding_subscriptionTopper, videoPlayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
