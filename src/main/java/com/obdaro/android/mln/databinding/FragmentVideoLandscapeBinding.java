/*
 * Binds the landscape video layout: ExoPlayer controller, subtitle and aspect-ratio frame views, a
 * loading spinner, and an error state made of a GIF surface, two texts and a Group. bind first
 * treats the root itself as constraintContainer, then looks up the eight remaining children by id
 * in a fixed order and builds the binding only when all are found. The first missing id aborts
 * with a NullPointerException carrying its resource name.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SubtitleView;

import pl.droidsonroids.gif.GifImageView;

public final class FragmentVideoLandscapeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as the root; bind casts rootView rather than searching for a child.
   */
  @NonNull
  public final ConstraintLayout constraintContainer;

  @NonNull
  public final PlayerControlView controller;

  @NonNull
  public final GifImageView errorGifSurface;

  /**
   * Group is a ConstraintLayout helper that sets the visibility of the views it references, and it
   * is found and bound like any other child.
   */
  @NonNull
  public final Group errorGroup;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView errorSadFace;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final SubtitleView subtitleView;

  @NonNull
  public final AspectRatioFrameLayout videoFrame;

  private FragmentVideoLandscapeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintContainer, @NonNull PlayerControlView controller,
      @NonNull GifImageView errorGifSurface, @NonNull Group errorGroup,
      @NonNull TextView errorMessage, @NonNull TextView errorSadFace,
      @NonNull ProgressBar loadingSpinner, @NonNull SubtitleView subtitleView,
      @NonNull AspectRatioFrameLayout videoFrame) {
    this.rootView = rootView;
    this.constraintContainer = constraintContainer;
    this.controller = controller;
    this.errorGifSurface = errorGifSurface;
    this.errorGroup = errorGroup;
    this.errorMessage = errorMessage;
    this.errorSadFace = errorSadFace;
    this.loadingSpinner = loadingSpinner;
    this.subtitleView = subtitleView;
    this.videoFrame = videoFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_landscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoLandscapeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast sits inside the labelled block but before any lookup, so a root of the wrong type
      // throws ClassCastException before any id is checked.
      ConstraintLayout constraintContainer = (ConstraintLayout) rootView;

      // id is set before each lookup so the failure path can name whichever child was absent.
      id = R.id.controller;
      PlayerControlView controller = rootView.findViewById(id);
      if (controller == null) {
        break missingId;
      }

      id = R.id.error_gif_surface;
      GifImageView errorGifSurface = rootView.findViewById(id);
      if (errorGifSurface == null) {
        break missingId;
      }

      id = R.id.error_group;
      Group errorGroup = rootView.findViewById(id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.error_sad_face;
      TextView errorSadFace = rootView.findViewById(id);
      if (errorSadFace == null) {
        break missingId;
      }

      // Each of these views is required regardless of which ones the screen shows at a given
      // moment; the absence of any one ends binding.
      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = rootView.findViewById(id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      SubtitleView subtitleView = rootView.findViewById(id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.video_frame;
      AspectRatioFrameLayout videoFrame = rootView.findViewById(id);
      if (videoFrame == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as constraintContainer, once all eight lookups
      // have succeeded.
      return new FragmentVideoLandscapeBinding((ConstraintLayout) rootView, constraintContainer,
          controller, errorGifSurface, errorGroup, errorMessage, errorSadFace, loadingSpinner,
          subtitleView, videoFrame);
    }
    // With the error GIF surface absent, for instance, id is R.id.error_gif_surface and the
    // message ends in id/error_gif_surface.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
