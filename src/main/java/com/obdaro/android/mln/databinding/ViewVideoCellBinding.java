/*
 * Collects the twenty-one public views of the view_video_cell layout, whose root is a
 * ConstraintLayout. The views mix platform widgets, ExoPlayer player-control and subtitle views, a
 * GIF view and an EllipsizingTextView. inflate creates the layout and passes the root to bind.
 * bind resolves twenty views by ID in field order and reuses the root itself for
 * constraintContainer. Construction happens only after every lookup succeeds, so callers can use
 * any field without null checks. The first ID that finds nothing is reported in a
 * NullPointerException.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.ixrotor.android.mln.views.EllipsizingTextView;

import pl.droidsonroids.gif.GifImageView;

public final class ViewVideoCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adOverlay;

  /**
   * This is the same object as rootView. bind casts the root instead of searching for it, so this
   * entry can never be the missing ID.
   */
  @NonNull
  public final ConstraintLayout constraintContainer;

  @NonNull
  public final EllipsizingTextView content;

  @NonNull
  public final PlayerControlView controllerTopless;

  @NonNull
  public final GifImageView errorGifSurface;

  /**
   * A ConstraintLayout Group: setting its visibility sets the visibility of each view it
   * references.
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
  public final View overlay;

  @NonNull
  public final TextView pubTime;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final TextView showButton;

  @NonNull
  public final View shutter;

  @NonNull
  public final Group stillGroup;

  @NonNull
  public final ImageView stillImage;

  @NonNull
  public final ImageView stillPlayIcon;

  @NonNull
  public final TextView subcategory;

  /**
   * ExoPlayer's SubtitleView, the view in which that library draws subtitle cues.
   */
  @NonNull
  public final SubtitleView subtitleView;

  @NonNull
  public final TextView title;

  /**
   * ExoPlayer's AspectRatioFrameLayout, which sizes its content to match the aspect ratio it is
   * given.
   */
  @NonNull
  public final AspectRatioFrameLayout videoFrame;

  private ViewVideoCellBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adOverlay,
      @NonNull ConstraintLayout constraintContainer, @NonNull EllipsizingTextView content,
      @NonNull PlayerControlView controllerTopless, @NonNull GifImageView errorGifSurface,
      @NonNull Group errorGroup, @NonNull TextView errorMessage, @NonNull TextView errorSadFace,
      @NonNull ProgressBar loadingSpinner, @NonNull View overlay, @NonNull TextView pubTime,
      @NonNull ImageButton share, @NonNull TextView showButton, @NonNull View shutter,
      @NonNull Group stillGroup, @NonNull ImageView stillImage, @NonNull ImageView stillPlayIcon,
      @NonNull TextView subcategory, @NonNull SubtitleView subtitleView, @NonNull TextView title,
      @NonNull AspectRatioFrameLayout videoFrame) {
    this.rootView = rootView;
    this.adOverlay = adOverlay;
    this.constraintContainer = constraintContainer;
    this.content = content;
    this.controllerTopless = controllerTopless;
    this.errorGifSurface = errorGifSurface;
    this.errorGroup = errorGroup;
    this.errorMessage = errorMessage;
    this.errorSadFace = errorSadFace;
    this.loadingSpinner = loadingSpinner;
    this.overlay = overlay;
    this.pubTime = pubTime;
    this.share = share;
    this.showButton = showButton;
    this.shutter = shutter;
    this.stillGroup = stillGroup;
    this.stillImage = stillImage;
    this.stillPlayIcon = stillPlayIcon;
    this.subcategory = subcategory;
    this.subtitleView = subtitleView;
    this.title = title;
    this.videoFrame = videoFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent means the root gets no LayoutParams derived from its layout_
    // attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVideoCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only supplies LayoutParams. The manual addView
    // afterwards dereferences parent, so attachToParent true requires a parent.
    View root = inflater.inflate(R.layout.view_video_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVideoCellBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves the block early, with id naming the view that was not found. The
    // exception below therefore reports only the first gap, even when several are missing.
    missingId: {
      id = R.id.ad_overlay;
      FrameLayout adOverlay = rootView.findViewById(id);
      if (adOverlay == null) {
        break missingId;
      }

      // Because ad_overlay is looked up first, a layout lacking ad_overlay reports a missing ID. A
      // present ad_overlay under a root that is not a ConstraintLayout fails here with
      // ClassCastException before any later lookup.
      ConstraintLayout constraintContainer = (ConstraintLayout) rootView;

      id = R.id.content;
      // findViewById is generic: a view with this ID that is not an EllipsizingTextView throws
      // ClassCastException at this assignment, not the missing-ID error. The same holds for every
      // typed lookup below.
      EllipsizingTextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.controller_topless;
      // PlayerControlView is ExoPlayer's playback-control widget; only its presence is checked
      // here.
      PlayerControlView controllerTopless = rootView.findViewById(id);
      if (controllerTopless == null) {
        break missingId;
      }

      id = R.id.error_gif_surface;
      // GifImageView comes from the android-gif-drawable library and, like the other lookups, only
      // needs to be present and of this type.
      GifImageView errorGifSurface = rootView.findViewById(id);
      if (errorGifSurface == null) {
        break missingId;
      }

      id = R.id.error_group;
      // Both errorGroup and stillGroup are plain views in the hierarchy, so they are found by
      // findViewById like any widget.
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

      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = rootView.findViewById(id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = rootView.findViewById(id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.pub_time;
      TextView pubTime = rootView.findViewById(id);
      if (pubTime == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = rootView.findViewById(id);
      if (share == null) {
        break missingId;
      }

      id = R.id.show_button;
      TextView showButton = rootView.findViewById(id);
      if (showButton == null) {
        break missingId;
      }

      id = R.id.shutter;
      View shutter = rootView.findViewById(id);
      if (shutter == null) {
        break missingId;
      }

      id = R.id.still_group;
      Group stillGroup = rootView.findViewById(id);
      if (stillGroup == null) {
        break missingId;
      }

      id = R.id.still_image;
      ImageView stillImage = rootView.findViewById(id);
      if (stillImage == null) {
        break missingId;
      }

      id = R.id.still_play_icon;
      ImageView stillPlayIcon = rootView.findViewById(id);
      if (stillPlayIcon == null) {
        break missingId;
      }

      id = R.id.subcategory;
      TextView subcategory = rootView.findViewById(id);
      if (subcategory == null) {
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

      // rootView was already cast successfully at constraintContainer, so this second cast cannot
      // fail.
      return new ViewVideoCellBinding((ConstraintLayout) rootView, adOverlay, constraintContainer,
          content, controllerTopless, errorGifSurface, errorGroup, errorMessage, errorSadFace,
          loadingSpinner, overlay, pubTime, share, showButton, shutter, stillGroup, stillImage,
          stillPlayIcon, subcategory, subtitleView, title, videoFrame);
    }
    // The resource name of the failing ID, in package:type/entry form, is appended to a fixed
    // prefix for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
