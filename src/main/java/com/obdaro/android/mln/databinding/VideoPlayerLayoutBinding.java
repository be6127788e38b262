/*
 * Binds the video_player_layout into a parent the caller already owns, and that parent becomes the
 * binding root. The only inflate overload requires a parent, inflates the layout into it, and then
 * binds the parent. So the fifteen lookups in bind search everything inside that parent, not just
 * the views this layout added. The root is kept as a plain View without a cast, and the first id
 * that is not found ends binding with a NullPointerException naming it.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SubtitleView;

import pl.droidsonroids.gif.GifImageView;

public final class VideoPlayerLayoutBinding implements ViewBinding {
  /**
   * Typed as View because it is whatever parent or view was passed in, which bind uses without
   * checking its class.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout adOverlay;

  @NonNull
  public final ConstraintLayout constraintContainer;

  @NonNull
  public final Group errorFrame;

  @NonNull
  public final GifImageView errorGifSurface;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView errorSadFace;

  @NonNull
  public final ImageButton muteButton;

  /**
   * Here playback_controller must be ExoPlayer's PlayerControlView or a subclass, since the found
   * view is assigned to this type.
   */
  @NonNull
  public final PlayerControlView playbackController;

  @NonNull
  public final ProgressBar progressSpinner;

  @NonNull
  public final FrameLayout shutter;

  @NonNull
  public final ImageView stillImage;

  @NonNull
  public final AppCompatImageView stillPlayIcon;

  @NonNull
  public final SubtitleView subtitleView;

  @NonNull
  public final AspectRatioFrameLayout videoFrame;

  /**
   * A TextureView is required under video_surface; any other view class fails the cast made by the
   * assignment in bind.
   */
  @NonNull
  public final TextureView videoSurface;

  private VideoPlayerLayoutBinding(@NonNull View rootView, @NonNull FrameLayout adOverlay,
      @NonNull ConstraintLayout constraintContainer, @NonNull Group errorFrame,
      @NonNull GifImageView errorGifSurface, @NonNull TextView errorMessage,
      @NonNull TextView errorSadFace, @NonNull ImageButton muteButton,
      @NonNull PlayerControlView playbackController, @NonNull ProgressBar progressSpinner,
      @NonNull FrameLayout shutter, @NonNull ImageView stillImage,
      @NonNull AppCompatImageView stillPlayIcon, @NonNull SubtitleView subtitleView,
      @NonNull AspectRatioFrameLayout videoFrame, @NonNull TextureView videoSurface) {
    this.rootView = rootView;
    this.adOverlay = adOverlay;
    this.constraintContainer = constraintContainer;
    this.errorFrame = errorFrame;
    this.errorGifSurface = errorGifSurface;
    this.errorMessage = errorMessage;
    this.errorSadFace = errorSadFace;
    this.muteButton = muteButton;
    this.playbackController = playbackController;
    this.progressSpinner = progressSpinner;
    this.shutter = shutter;
    this.stillImage = stillImage;
    this.stillPlayIcon = stillPlayIcon;
    this.subtitleView = subtitleView;
    this.videoFrame = videoFrame;
    this.videoSurface = videoSurface;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no overload without a parent and no attach flag, because the layout's views are
   * always placed directly into the given parent.
   */
  @NonNull
  public static VideoPlayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced when the code runs, so a null parent is rejected here with the
    // message parent before the inflater is called.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent as they are created.
    inflater.inflate(R.layout.video_player_layout, parent);
    // Binding the parent, not the inflater's result, makes parent the root returned by getRoot.
    return bind(parent);
  }

  @NonNull
  public static VideoPlayerLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go in this order, and the first id not found inside rootView is the one reported.
    missingId: {
      id = R.id.ad_overlay;
      FrameLayout adOverlay = rootView.findViewById(id);
      if (adOverlay == null) {
        break missingId;
      }

      id = R.id.constraint_container;
      ConstraintLayout constraintContainer = rootView.findViewById(id);
      if (constraintContainer == null) {
        break missingId;
      }

      id = R.id.error_frame;
      Group errorFrame = rootView.findViewById(id);
      if (errorFrame == null) {
        break missingId;
      }

      id = R.id.error_gif_surface;
      GifImageView errorGifSurface = rootView.findViewById(id);
      if (errorGifSurface == null) {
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

      id = R.id.mute_button;
      ImageButton muteButton = rootView.findViewById(id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.playback_controller;
      PlayerControlView playbackController = rootView.findViewById(id);
      if (playbackController == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      ProgressBar progressSpinner = rootView.findViewById(id);
      if (progressSpinner == null) {
        break missingId;
      }

      id = R.id.shutter;
      FrameLayout shutter = rootView.findViewById(id);
      if (shutter == null) {
        break missingId;
      }

      id = R.id.still_image;
      ImageView stillImage = rootView.findViewById(id);
      if (stillImage == null) {
        break missingId;
      }

      id = R.id.still_play_icon;
      AppCompatImageView stillPlayIcon = rootView.findViewById(id);
      if (stillPlayIcon == null) {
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

      id = R.id.video_surface;
      TextureView videoSurface = rootView.findViewById(id);
      if (videoSurface == null) {
        break missingId;
      }

      // rootView is passed on without a cast, so any view that contains all fifteen ids can be
      // bound.
      return new VideoPlayerLayoutBinding(rootView, adOverlay, constraintContainer, errorFrame,
          errorGifSurface, errorMessage, errorSadFace, muteButton, playbackController,
          progressSpinner, shutter, stillImage, stillPlayIcon, subtitleView, videoFrame,
          videoSurface);
    }
    // The failed id is turned into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
