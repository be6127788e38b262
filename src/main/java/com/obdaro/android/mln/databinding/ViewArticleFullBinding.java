/*
 * Exposes the views of the view_article_full card layout, whose root is a CardView, as typed final
 * fields. bind resolves each child by id and turns the full_text and stream_footer views into
 * StreamTextLayoutBinding and StreamFooterShareBinding, so callers reach those subtrees through
 * their own bindings. It throws NullPointerException naming the first id it cannot find. The
 * inflate overloads only create the view tree and delegate to bind.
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
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.AspectImageView;

import pl.droidsonroids.gif.GifImageView;

public final class ViewArticleFullBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Nested binding over the full_text subtree, giving typed access to the views inside it.
   */
  @NonNull
  public final StreamTextLayoutBinding fullText;

  /**
   * Typed as AspectImageView, so the view with id image_view must be that class; a different class
   * fails with ClassCastException when the lookup result is assigned.
   */
  @NonNull
  public final AspectImageView imageView;

  @NonNull
  public final GifImageView mediaTypeGif;

  @NonNull
  public final ImageView mediaTypeIcon;

  /**
   * mediaTypeStart and mediaTypeTop are Barrier helpers found by id like ordinary views; bind
   * requires both to exist.
   */
  @NonNull
  public final Barrier mediaTypeStart;

  @NonNull
  public final TextView mediaTypeText;

  @NonNull
  public final Barrier mediaTypeTop;

  @NonNull
  public final CardView rootCard;

  @NonNull
  public final StreamFooterShareBinding streamFooter;

  private ViewArticleFullBinding(@NonNull CardView rootView,
      @NonNull StreamTextLayoutBinding fullText, @NonNull AspectImageView imageView,
      @NonNull GifImageView mediaTypeGif, @NonNull ImageView mediaTypeIcon,
      @NonNull Barrier mediaTypeStart, @NonNull TextView mediaTypeText,
      @NonNull Barrier mediaTypeTop, @NonNull CardView rootCard,
      @NonNull StreamFooterShareBinding streamFooter) {
    this.rootView = rootView;
    this.fullText = fullText;
    this.imageView = imageView;
    this.mediaTypeGif = mediaTypeGif;
    this.mediaTypeIcon = mediaTypeIcon;
    this.mediaTypeStart = mediaTypeStart;
    this.mediaTypeText = mediaTypeText;
    this.mediaTypeTop = mediaTypeTop;
    this.rootCard = rootCard;
    this.streamFooter = streamFooter;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewArticleFullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewArticleFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_article_full, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewArticleFullBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // full_text is searched first, so when several views are missing it is the one named in the
      // error.
      id = R.id.full_text;
      View fullText = rootView.findViewById(id);
      if (fullText == null) {
        break missingId;
      }
      // Views inside full_text are checked by StreamTextLayoutBinding.bind on that subtree alone,
      // after the outer lookup has confirmed the container exists.
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      id = R.id.image_view;
      AspectImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.media_type_gif;
      GifImageView mediaTypeGif = rootView.findViewById(id);
      if (mediaTypeGif == null) {
        break missingId;
      }

      id = R.id.media_type_icon;
      ImageView mediaTypeIcon = rootView.findViewById(id);
      if (mediaTypeIcon == null) {
        break missingId;
      }

      id = R.id.media_type_start;
      Barrier mediaTypeStart = rootView.findViewById(id);
      if (mediaTypeStart == null) {
        break missingId;
      }

      id = R.id.media_type_text;
      TextView mediaTypeText = rootView.findViewById(id);
      if (mediaTypeText == null) {
        break missingId;
      }

      id = R.id.media_type_top;
      Barrier mediaTypeTop = rootView.findViewById(id);
      if (mediaTypeTop == null) {
        break missingId;
      }

      // rootCard is the root itself, cast rather than looked up, so id keeps the value of the
      // previous lookup here.
      CardView rootCard = (CardView) rootView;

      id = R.id.stream_footer;
      View streamFooter = rootView.findViewById(id);
      if (streamFooter == null) {
        break missingId;
      }
      StreamFooterShareBinding binding_streamFooter = StreamFooterShareBinding.bind(streamFooter);

      // rootView is cast again for the private root field, so it and rootCard refer to the same
      // card.
      return new ViewArticleFullBinding((CardView) rootView, binding_fullText, imageView, mediaTypeGif, mediaTypeIcon, mediaTypeStart, mediaTypeText, mediaTypeTop, rootCard, binding_streamFooter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
