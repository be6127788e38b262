/*
 * Exposes the views of the view_article_audio layout, whose root is a CardView, as typed final
 * fields so callers need no lookups of their own. Both inflate overloads build the layout and pass
 * its root to bind. bind finds each required child by id in a fixed order and wraps the
 * stream_footer subtree in a StreamFooterShareBinding. It calls the private constructor only when
 * every lookup succeeds, and otherwise throws NullPointerException naming the first id that was
 * not found.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.MaxLineTextViewGroup;

public final class ViewArticleAudioBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView audioPlayBackground;

  @NonNull
  public final FrameLayout audioPlayFrame;

  @NonNull
  public final ImageView audioPlayIcon;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final CardView rootCard;

  /**
   * Holds a nested binding built from the view with id stream_footer, not that view itself; the
   * footer's children are reached through it.
   */
  @NonNull
  public final StreamFooterShareBinding streamFooter;

  @NonNull
  public final MaxLineTextViewGroup textGroup;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView videoPlayIcon;

  private ViewArticleAudioBinding(@NonNull CardView rootView,
      @NonNull ImageView audioPlayBackground, @NonNull FrameLayout audioPlayFrame,
      @NonNull ImageView audioPlayIcon, @NonNull ConstraintLayout constraintLayout,
      @NonNull TextView description, @NonNull Guideline guideline, @NonNull ImageView imageView,
      @NonNull CardView rootCard, @NonNull StreamFooterShareBinding streamFooter,
      @NonNull MaxLineTextViewGroup textGroup, @NonNull TextView title,
      @NonNull ImageView videoPlayIcon) {
    this.rootView = rootView;
    this.audioPlayBackground = audioPlayBackground;
    this.audioPlayFrame = audioPlayFrame;
    this.audioPlayIcon = audioPlayIcon;
    this.constraintLayout = constraintLayout;
    this.description = description;
    this.guideline = guideline;
    this.imageView = imageView;
    this.rootCard = rootCard;
    this.streamFooter = streamFooter;
    this.textGroup = textGroup;
    this.title = title;
    this.videoPlayIcon = videoPlayIcon;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewArticleAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the card gets no layout params from a container and is left detached for the
    // caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewArticleAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the card itself, which bind needs as
    // its root, while the parent is still used to build layout params. When attachToParent is
    // true, parent must be non-null because addView is then called on it.
    View root = inflater.inflate(R.layout.view_article_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewArticleAudioBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so breaking out of this labeled block leaves id
    // naming the view just missed. For example, if audio_play_frame is absent, id holds
    // R.id.audio_play_frame, and the later lookups and the constructor are skipped.
    missingId: {
      id = R.id.audio_play_background;
      ImageView audioPlayBackground = rootView.findViewById(id);
      if (audioPlayBackground == null) {
        break missingId;
      }

      id = R.id.audio_play_frame;
      FrameLayout audioPlayFrame = rootView.findViewById(id);
      if (audioPlayFrame == null) {
        break missingId;
      }

      id = R.id.audio_play_icon;
      ImageView audioPlayIcon = rootView.findViewById(id);
      if (audioPlayIcon == null) {
        break missingId;
      }

      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = rootView.findViewById(id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      // rootCard is the root cast directly, with no lookup and no change to id. A root that is not
      // a CardView fails here with ClassCastException rather than the missing-view error.
      CardView rootCard = (CardView) rootView;

      id = R.id.stream_footer;
      View streamFooter = rootView.findViewById(id);
      if (streamFooter == null) {
        break missingId;
      }
      // Reached only after the footer view is found; whatever the nested bind requires inside that
      // subtree is checked there, not here.
      StreamFooterShareBinding binding_streamFooter = StreamFooterShareBinding.bind(streamFooter);

      id = R.id.text_group;
      MaxLineTextViewGroup textGroup = rootView.findViewById(id);
      if (textGroup == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.video_play_icon;
      ImageView videoPlayIcon = rootView.findViewById(id);
      if (videoPlayIcon == null) {
        break missingId;
      }

      return new ViewArticleAudioBinding((CardView) rootView, audioPlayBackground, audioPlayFrame,
          audioPlayIcon, constraintLayout, description, guideline, imageView, rootCard,
          binding_streamFooter, textGroup, title, videoPlayIcon);
    }
    // Converts the stored id to its full resource name, so the message names the first missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
