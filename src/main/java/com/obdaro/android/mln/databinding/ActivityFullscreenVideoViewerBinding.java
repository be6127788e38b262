/*
 * Gives typed access to the activity_fullscreen_video_viewer layout, whose root is itself the
 * VideoPlayerView. bind does no child lookups, so it can't fail for a missing id, and the same
 * root object fills both getRoot and playerView.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.views.VideoPlayerView;

public final class ActivityFullscreenVideoViewerBinding implements ViewBinding {
  @NonNull
  private final VideoPlayerView rootView;

  @NonNull
  public final VideoPlayerView playerView;

  private ActivityFullscreenVideoViewerBinding(@NonNull VideoPlayerView rootView,
      @NonNull VideoPlayerView playerView) {
    this.rootView = rootView;
    this.playerView = playerView;
  }

  @Override
  @NonNull
  public VideoPlayerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenVideoViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullscreenVideoViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_fullscreen_video_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullscreenVideoViewerBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would be stored silently;
    // instead the call fails at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    VideoPlayerView playerView = (VideoPlayerView) rootView;

    return new ActivityFullscreenVideoViewerBinding((VideoPlayerView) rootView, playerView);
  }
}
