/*
 * Binds the article audio card layout: a CardView root containing a ConstraintLayout, background
 * and play-icon images, title and byline text, a TextView named nativeView, a CropImageView, a
 * padding View and two Guidelines named playStart and playEnd. inflate builds the tree and passes
 * it to bind. bind runs ten lookups in a fixed order and builds the binding only if every one
 * succeeds. The first null makes it throw a NullPointerException whose message carries that view's
 * resource name.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.CropImageView;

public final class ArticleMediaAudioBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView audioBackground;

  @NonNull
  public final ImageView audioPlayIcon;

  @NonNull
  public final TextView bylineView;

  /**
   * Typed as a plain View, so any widget carrying the card_mode_padding ID satisfies the lookup.
   */
  @NonNull
  public final View cardModePadding;

  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * Declared as CropImageView, so the view under image_view must be of that type; findViewById's
   * generic result is cast at the assignment and a different type throws ClassCastException.
   */
  @NonNull
  public final CropImageView imageView;

  @NonNull
  public final TextView nativeView;

  /**
   * Guidelines are ConstraintLayout positioning helpers that draw nothing, yet they are still
   * Views found by ID and are required like the rest.
   */
  @NonNull
  public final Guideline playEnd;

  @NonNull
  public final Guideline playStart;

  @NonNull
  public final TextView titleView;

  private ArticleMediaAudioBinding(@NonNull CardView rootView,
      @NonNull ImageView audioBackground, @NonNull ImageView audioPlayIcon,
      @NonNull TextView bylineView, @NonNull View cardModePadding,
      @NonNull ConstraintLayout constraintLayout, @NonNull CropImageView imageView,
      @NonNull TextView nativeView, @NonNull Guideline playEnd, @NonNull Guideline playStart,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.audioBackground = audioBackground;
    this.audioPlayIcon = audioPlayIcon;
    this.bylineView = bylineView;
    this.cardModePadding = cardModePadding;
    this.constraintLayout = constraintLayout;
    this.imageView = imageView;
    this.nativeView = nativeView;
    this.playEnd = playEnd;
    this.playStart = playStart;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleMediaAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleMediaAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.article_media_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleMediaAudioBinding bind(@NonNull View rootView) {
    int id;
    // Order is audio_background, audio_play_icon, byline_view, card_mode_padding,
    // constraint_layout, image_view, native_view, play_end, play_start, title_view; if only
    // title_view is missing, nine lookups succeed and the exception names title_view.
    missingId: {
      id = R.id.audio_background;
      ImageView audioBackground = rootView.findViewById(id);
      if (audioBackground == null) {
        break missingId;
      }

      id = R.id.audio_play_icon;
      ImageView audioPlayIcon = rootView.findViewById(id);
      if (audioPlayIcon == null) {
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

      id = R.id.image_view;
      CropImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.native_view;
      TextView nativeView = rootView.findViewById(id);
      if (nativeView == null) {
        break missingId;
      }

      id = R.id.play_end;
      Guideline playEnd = rootView.findViewById(id);
      if (playEnd == null) {
        break missingId;
      }

      id = R.id.play_start;
      Guideline playStart = rootView.findViewById(id);
      if (playStart == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // The root is cast to CardView only here, after all ten lookups pass, so a root of another
      // type yields ClassCastException rather than the missing-view message.
      return new ArticleMediaAudioBinding((CardView) rootView, audioBackground, audioPlayIcon,
          bylineView, cardModePadding, constraintLayout, imageView, nativeView, playEnd,
          playStart, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
