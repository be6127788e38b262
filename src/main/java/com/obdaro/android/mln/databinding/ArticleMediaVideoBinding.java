/*
 * Binds the article_media_video layout, whose root is a CardView, to eighteen typed child
 * references. They include ExoPlayer UI views, a GifImageView and two ConstraintLayout Groups.
 * inflate builds the view tree and passes its root to bind. bind resolves every child by ID in a
 * fixed order before the private constructor runs. A binding is therefore either complete with no
 * null field, or none is created and a NullPointerException names the first ID that failed.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SubtitleView;

import pl.droidsonroids.gif.GifImageView;

/**
 * Only stores references; playback, error display and still-image handling are left to whoever
 * uses these fields.
 */
public final class ArticleMediaVideoBinding implements ViewBinding {
  /**
   * Exposed through getRoot as the card itself, so callers can add it to a container without
   * casting.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout adOverlay;

  @NonNull
  public final TextView bylineView;

  @NonNull
  public final View cardModePadding;

  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * A PlayerControlView shows controls only for a player that has been set on it; the binding sets
   * none.
   */
  @NonNull
  public final PlayerControlView controller;

  @NonNull
  public final GifImageView errorGifSurface;

  /**
   * As a ConstraintLayout Group, its visibility applies to every view it references, so callers
   * can show or hide those views together.
   */
  @NonNull
  public final Group errorGroup;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView errorSadFace;

  @NonNull
  public final TextView nativeView;

  @NonNull
  public final View shutter;

  /**
   * Also a Group, so setting its visibility changes all the views it references at once.
   */
  @NonNull
  public final Group stillGroup;

  @NonNull
  public final ImageView stillImage;

  @NonNull
  public final ImageView stillPlayIcon;

  @NonNull
  public final SubtitleView subtitleView;

  @NonNull
  public final TextView titleView;

  /**
   * AspectRatioFrameLayout sizes its content to whatever aspect ratio is set on it; the binding
   * sets none.
   */
  @NonNull
  public final AspectRatioFrameLayout videoFrame;

  @NonNull
  public final ProgressBar videoSpinner;

  /**
   * Private and only reached from bind, after all eighteen references have been confirmed
   * non-null.
   */
  private ArticleMediaVideoBinding(@NonNull CardView rootView, @NonNull FrameLayout adOverlay,
      @NonNull TextView bylineView, @NonNull View cardModePadding,
      @NonNull ConstraintLayout constraintLayout, @NonNull PlayerControlView controller,
      @NonNull GifImageView errorGifSurface, @NonNull Group errorGroup,
      @NonNull TextView errorMessage, @NonNull TextView errorSadFace, @NonNull TextView nativeView,
      @NonNull View shutter, @NonNull Group stillGroup, @NonNull ImageView stillImage,
      @NonNull ImageView stillPlayIcon, @NonNull SubtitleView subtitleView,
      @NonNull TextView titleView, @NonNull AspectRatioFrameLayout videoFrame,
      @NonNull ProgressBar videoSpinner) {
    this.rootView = rootView;
    this.adOverlay = adOverlay;
    this.bylineView = bylineView;
    this.cardModePadding = cardModePadding;
    this.constraintLayout = constraintLayout;
    this.controller = controller;
    this.errorGifSurface = errorGifSurface;
    this.errorGroup = errorGroup;
    this.errorMessage = errorMessage;
    this.errorSadFace = errorSadFace;
    this.nativeView = nativeView;
    this.shutter = shutter;
    this.stillGroup = stillGroup;
    this.stillImage = stillImage;
    this.stillPlayIcon = stillPlayIcon;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.videoFrame = videoFrame;
    this.videoSpinner = videoSpinner;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleMediaVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes yield no LayoutParams and the root stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleMediaVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and parent only informs LayoutParams. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.article_media_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Because bind runs after any attach, a missing child throws while the root is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static ArticleMediaVideoBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Any failed lookup breaks out of this block, skipping the constructor, with id left on the
    // failing ID. For example, if shutter is absent, ten lookups succeed first and the message
    // names shutter, so children checked later are never reported in that run.
    missingId: {
      id = R.id.ad_overlay;
      FrameLayout adOverlay = rootView.findViewById(id);
      if (adOverlay == null) {
        break missingId;
      }

      id = R.id.byline_view;
      TextView bylineView = rootView.findViewById(id);
      if (bylineView == null) {
        break missingId;
      }

      id = R.id.card_mode_padding;
      View cardModePadding = rootView.findViewById(id);
      if (cardModePadding == null) {
        break missingId;
      }

      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = rootView.findViewById(id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.controller;
      // Each typed assignment also requires the found view to be of that class; a same-ID view of
      // another type throws ClassCastException here.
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

      id = R.id.native_view;
      TextView nativeView = rootView.findViewById(id);
      if (nativeView == null) {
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

      id = R.id.subtitle_view;
      SubtitleView subtitleView = rootView.findViewById(id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.video_frame;
      AspectRatioFrameLayout videoFrame = rootView.findViewById(id);
      if (videoFrame == null) {
        break missingId;
      }

      id = R.id.video_spinner;
      ProgressBar videoSpinner = rootView.findViewById(id);
      if (videoSpinner == null) {
        break missingId;
      }

      // The root must itself be a CardView for this cast; any other root type throws
      // ClassCastException after every lookup has passed.
      return new ArticleMediaVideoBinding((CardView) rootView, adOverlay, bylineView,
          cardModePadding, constraintLayout, controller, errorGifSurface, errorGroup, errorMessage,
          errorSadFace, nativeView, shutter, stillGroup, stillImage, stillPlayIcon, subtitleView,
          titleView, videoFrame, videoSpinner);
    }
    // getResourceName yields the package:type/entry string, so the message names the missing
    // layout ID rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
