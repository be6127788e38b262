/*
 * Holds typed references to the views of the fragment_video_portrait layout, so callers can reach
 * the player controls, subtitle view, video frame, error widgets and header buttons without
 * looking them up again. Either inflate overload creates the view tree and hands it to bind. bind
 * fetches each child by id in a fixed order and builds the object only when every one is found.
 * The ConstraintLayout root is exposed twice, through getRoot() and as constraintContainer. All
 * fields are final, so a binding stays tied to the one tree it was built from, and a new tree
 * needs a new bind call.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public final class FragmentVideoPortraitBinding implements ViewBinding {
  /**
   * The top view of the layout; getRoot returns it, and it is the same object as
   * constraintContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not found by id: bind casts the root view itself into this field, so it aliases rootView.
   */
  @NonNull
  public final ConstraintLayout constraintContainer;

  @NonNull
  public final PlayerControlView controller;

  @NonNull
  public final GifImageView errorGifSurface;

  /**
   * A ConstraintLayout Group. Setting its visibility applies to every view listed in its
   * referenced ids in the layout, so those views can be shown or hidden with one call.
   */
  @NonNull
  public final Group errorGroup;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView errorSadFace;

  @NonNull
  public final ImageButton exitFullscreen;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final SubtitleView subtitleView;

  @NonNull
  public final TextView title;

  @NonNull
  public final AspectRatioFrameLayout videoFrame;

  private FragmentVideoPortraitBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintContainer, @NonNull PlayerControlView controller,
      @NonNull GifImageView errorGifSurface, @NonNull Group errorGroup,
      @NonNull TextView errorMessage, @NonNull TextView errorSadFace,
      @NonNull ImageButton exitFullscreen, @NonNull ProgressBar loadingSpinner,
      @NonNull ImageButton share, @NonNull SubtitleView subtitleView, @NonNull TextView title,
      @NonNull AspectRatioFrameLayout videoFrame) {
    this.rootView = rootView;
    this.constraintContainer = constraintContainer;
    this.controller = controller;
    this.errorGifSurface = errorGifSurface;
    this.errorGroup = errorGroup;
    this.errorMessage = errorMessage;
    this.errorSadFace = errorSadFace;
    this.exitFullscreen = exitFullscreen;
    this.loadingSpinner = loadingSpinner;
    this.share = share;
    this.subtitleView = subtitleView;
    this.title = title;
    this.videoFrame = videoFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams
   * until the view is added to some container.
   */
  @NonNull
  public static FragmentVideoPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater with attach set to false, so the root's layout_ attributes
   * become LayoutParams of the parent's type; the view is added by hand only when asked. parent
   * must be non-null when attachToParent is true, and the view is already added before bind runs.
   */
  @NonNull
  public static FragmentVideoPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_portrait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the children in declaration order and stops at the first one that is absent. The
   * labeled block gives every failure one shared exit, which turns the last id tried into its
   * resource name for the message.
   */
  @NonNull
  public static FragmentVideoPortraitBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the id that failed.
    int id;
    missingId: {
      // Cast without a check, before any id is tried; a root that is not a ConstraintLayout raises
      // ClassCastException here.
      ConstraintLayout constraintContainer = (ConstraintLayout) rootView;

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

      id = R.id.exit_fullscreen;
      ImageButton exitFullscreen = rootView.findViewById(id);
      if (exitFullscreen == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = rootView.findViewById(id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = rootView.findViewById(id);
      if (share == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      SubtitleView subtitleView = rootView.findViewById(id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.video_frame;
      AspectRatioFrameLayout videoFrame = rootView.findViewById(id);
      if (videoFrame == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null, so no field of the result is null.
      return new FragmentVideoPortraitBinding((ConstraintLayout) rootView, constraintContainer,
          controller, errorGifSurface, errorGroup, errorMessage, errorSadFace, exitFullscreen,
          loadingSpinner, share, subtitleView, title, videoFrame);
    }
    // getResourceName gives the name in package:type/entry form. For example, a missing title
    // produces a message ending in :id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
