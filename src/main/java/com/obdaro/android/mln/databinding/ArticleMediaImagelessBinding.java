/*
 * Gives typed access to the five children of the article_media_imageless layout, whose root is a
 * CardView. inflate builds the views and delegates to bind. bind looks up each child by ID and
 * constructs the binding only when all five are found. It throws otherwise.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

/**
 * The fields are final and set once, so a binding always reflects the tree it was bound to.
 */
public final class ArticleMediaImagelessBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView bylineView;

  @NonNull
  public final View cardModePadding;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView nativeView;

  @NonNull
  public final TextView titleView;

  /**
   * Only assigns; nulls cannot arrive here because bind returns early to the error path on any
   * missing child.
   */
  private ArticleMediaImagelessBinding(@NonNull CardView rootView, @NonNull TextView bylineView,
      @NonNull View cardModePadding, @NonNull ConstraintLayout constraintLayout,
      @NonNull TextView nativeView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.bylineView = bylineView;
    this.cardModePadding = cardModePadding;
    this.constraintLayout = constraintLayout;
    this.nativeView = nativeView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleMediaImagelessBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root receives no container LayoutParams and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleMediaImagelessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes LayoutParams here; attaching is done by hand below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.article_media_imageless, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached.
    return bind(root);
  }

  @NonNull
  public static ArticleMediaImagelessBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out here with id holding the failing ID. For example, if title_view
    // is the only absent child, four lookups succeed and title_view is reported.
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

      // The root must itself be a CardView, or this cast throws ClassCastException after all
      // lookups have succeeded.
      return new ArticleMediaImagelessBinding((CardView) rootView, bylineView, cardModePadding,
          constraintLayout, nativeView, titleView);
    }
    // The full package:type/entry name makes the exception identify the exact missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
