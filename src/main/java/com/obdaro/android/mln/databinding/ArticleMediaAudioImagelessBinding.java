/*
 * Wraps the article_media_audio_imageless layout, whose root is a CardView, and exposes ten of its
 * descendants as final fields so callers need no lookups of their own. Both inflate overloads
 * build the view tree and hand its root to bind. bind finds each child by ID and only then calls
 * the private constructor. Callers may also call bind directly on a tree inflated elsewhere. A
 * returned binding never holds a null field, because bind either fills every one or throws.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

/**
 * Instances only hold view references and never change them; the private constructor makes bind
 * the single place one is created.
 */
public final class ArticleMediaAudioImagelessBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, typed as CardView so callers get the card without
   * casting.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView audioBackground;

  @NonNull
  public final ImageView audioPlayIcon;

  @NonNull
  public final TextView bylineView;

  @NonNull
  public final View cardModePadding;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final Barrier mediaBarrierBottom;

  @NonNull
  public final TextView nativeView;

  @NonNull
  public final Guideline playEnd;

  @NonNull
  public final Guideline playStart;

  @NonNull
  public final TextView titleView;

  /**
   * Only stores references; no checking happens here because bind has already confirmed every
   * argument is non-null.
   */
  private ArticleMediaAudioImagelessBinding(@NonNull CardView rootView,
      @NonNull ImageView audioBackground, @NonNull ImageView audioPlayIcon,
      @NonNull TextView bylineView, @NonNull View cardModePadding,
      @NonNull ConstraintLayout constraintLayout, @NonNull Barrier mediaBarrierBottom,
      @NonNull TextView nativeView, @NonNull Guideline playEnd, @NonNull Guideline playStart,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.audioBackground = audioBackground;
    this.audioPlayIcon = audioPlayIcon;
    this.bylineView = bylineView;
    this.cardModePadding = cardModePadding;
    this.constraintLayout = constraintLayout;
    this.mediaBarrierBottom = mediaBarrierBottom;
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
  public static ArticleMediaAudioImagelessBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build LayoutParams from, so the root's
    // layout_ attributes are dropped and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleMediaAudioImagelessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater create LayoutParams that suit parent while
    // leaving attachment to the next step. When attachToParent is true, parent must be non-null,
    // or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.article_media_audio_imageless, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static ArticleMediaAudioImagelessBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block lets any failed lookup skip the constructor call, and id keeps the ID of
    // the lookup that failed. For example, if play_end is absent, the first seven lookups succeed,
    // id is left at the play_end ID, and the exception names that entry.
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

      id = R.id.media_barrier_bottom;
      Barrier mediaBarrierBottom = rootView.findViewById(id);
      if (mediaBarrierBottom == null) {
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

      // The cast requires the bound root itself to be a CardView; any other root type throws
      // ClassCastException here even when every lookup succeeded.
      return new ArticleMediaAudioImagelessBinding((CardView) rootView, audioBackground,
          audioPlayIcon, bylineView, cardModePadding, constraintLayout, mediaBarrierBottom,
          nativeView, playEnd, playStart, titleView);
    }
    // getResourceName returns the full package:type/entry form, so the message names the exact
    // missing ID rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
