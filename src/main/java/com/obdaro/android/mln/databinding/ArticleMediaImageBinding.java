/*
 * Binds the article_media_image layout, whose root is a CardView, to eight typed child references.
 * The children include a CropImageView from another package. inflate turns the layout into views
 * and passes the root to bind. bind resolves each child by ID, in a fixed order, before the
 * private constructor runs. The result is therefore either fully populated or never created.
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
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.CropImageView;

/**
 * Holds only view references; no listeners or state are added, so all behaviour stays with whoever
 * uses the fields.
 */
public final class ArticleMediaImageBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the view to add to a container or return from an adapter's view
   * creation.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView bylineView;

  @NonNull
  public final View cardModePadding;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView galleryIcon;

  @NonNull
  public final TextView galleryText;

  @NonNull
  public final CropImageView imageView;

  @NonNull
  public final TextView nativeView;

  @NonNull
  public final TextView titleView;

  /**
   * Private, so bind's checks cannot be skipped; it only assigns the already-validated arguments.
   */
  private ArticleMediaImageBinding(@NonNull CardView rootView, @NonNull TextView bylineView,
      @NonNull View cardModePadding, @NonNull ConstraintLayout constraintLayout,
      @NonNull ImageView galleryIcon, @NonNull TextView galleryText, @NonNull CropImageView imageView,
      @NonNull TextView nativeView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.bylineView = bylineView;
    this.cardModePadding = cardModePadding;
    this.constraintLayout = constraintLayout;
    this.galleryIcon = galleryIcon;
    this.galleryText = galleryText;
    this.imageView = imageView;
    this.nativeView = nativeView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleMediaImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the returned root has no LayoutParams taken from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleMediaImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is never passed to the inflater; the parent only supplies LayoutParams here.
    // attachToParent true with a null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.article_media_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is reached even when the root was just attached, so a missing child leaves the root
    // already inside parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ArticleMediaImageBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Breaking out of this block skips the constructor and lands on the error path with id still
    // set. For example, if image_view is missing, five lookups succeed and id ends on image_view.
    missingId: {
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

      id = R.id.gallery_icon;
      ImageView galleryIcon = rootView.findViewById(id);
      if (galleryIcon == null) {
        break missingId;
      }

      id = R.id.gallery_text;
      TextView galleryText = rootView.findViewById(id);
      if (galleryText == null) {
        break missingId;
      }

      id = R.id.image_view;
      // findViewById returns the match already typed as CropImageView; a view with this ID but a
      // different class would fail with ClassCastException at this assignment.
      CropImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.native_view;
      TextView nativeView = rootView.findViewById(id);
      if (nativeView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // The root must itself be a CardView for this cast to succeed.
      return new ArticleMediaImageBinding((CardView) rootView, bylineView, cardModePadding,
          constraintLayout, galleryIcon, galleryText, imageView, nativeView, titleView);
    }
    // The resource name gives the full package:type/entry string for the failing ID, which makes
    // the message point at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
