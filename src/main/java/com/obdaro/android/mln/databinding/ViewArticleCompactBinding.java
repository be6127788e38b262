/*
 * Exposes the views of the view_article_compact card layout as typed final fields. The inflate
 * overloads create the view tree and hand its root to bind. bind resolves nine children by id,
 * wraps the stream_footer view in a StreamFooterShareBinding and passes everything to the private
 * constructor. It stops at the first id that is not found.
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

import pl.droidsonroids.gif.GifImageView;

public final class ViewArticleCompactBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final GifImageView mediaTypeGif;

  @NonNull
  public final ImageView mediaTypeIcon;

  @NonNull
  public final CardView rootCard;

  @NonNull
  public final StreamFooterShareBinding streamFooter;

  /**
   * Found by id like the other children, so the layout must declare a Barrier with id
   * tease_footer_top or bind throws.
   */
  @NonNull
  public final Barrier teaseFooterTop;

  @NonNull
  public final TextView title;

  private ViewArticleCompactBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull TextView description,
      @NonNull Guideline guideline, @NonNull ImageView imageView,
      @NonNull GifImageView mediaTypeGif, @NonNull ImageView mediaTypeIcon,
      @NonNull CardView rootCard, @NonNull StreamFooterShareBinding streamFooter,
      @NonNull Barrier teaseFooterTop, @NonNull TextView title) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.description = description;
    this.guideline = guideline;
    this.imageView = imageView;
    this.mediaTypeGif = mediaTypeGif;
    this.mediaTypeIcon = mediaTypeIcon;
    this.rootCard = rootCard;
    this.streamFooter = streamFooter;
    this.teaseFooterTop = teaseFooterTop;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewArticleCompactBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent is given and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewArticleCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the card rather than the parent. Adding it
    // afterwards with addView keeps the card as the value passed to bind.
    View root = inflater.inflate(R.layout.view_article_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewArticleCompactBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves this block with id still set to the view just searched, so the
    // message below always names the first absent view in this order.
    missingId: {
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

      // Same object as rootView; the constructor receives it twice, as the private root and as the
      // public rootCard field.
      CardView rootCard = (CardView) rootView;

      id = R.id.stream_footer;
      View streamFooter = rootView.findViewById(id);
      if (streamFooter == null) {
        break missingId;
      }
      // Lookups inside the footer subtree are delegated to StreamFooterShareBinding.bind, which
      // sees only that view and its descendants.
      StreamFooterShareBinding binding_streamFooter = StreamFooterShareBinding.bind(streamFooter);

      id = R.id.tease_footer_top;
      Barrier teaseFooterTop = rootView.findViewById(id);
      if (teaseFooterTop == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all nine lookups found a view, so no field of the result is null.
      return new ViewArticleCompactBinding((CardView) rootView, constraintLayout, description,
          guideline, imageView, mediaTypeGif, mediaTypeIcon, rootCard, binding_streamFooter,
          teaseFooterTop, title);
    }
    // getResourceName maps the numeric id back to its package, type and entry name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
