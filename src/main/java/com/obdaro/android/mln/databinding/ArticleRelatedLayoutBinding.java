/*
 * Binds the article_related_layout layout, whose root is a ConstraintLayout, to seven typed child
 * references. One of them is a MaxLineTextViewGroup from another package. inflate turns the layout
 * into views and passes the root to bind. bind resolves each child by ID before the private
 * constructor runs. A missing child raises a NullPointerException with that child's resource name
 * instead of returning a partial binding.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.MaxLineTextViewGroup;

/**
 * Unlike the media bindings, the root here is the ConstraintLayout itself, so getRoot and the cast
 * in bind use that type.
 */
public final class ArticleRelatedLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Barrier draws nothing and only positions views constrained to it, so it is kept as a
   * reference rather than as visible content.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView image;

  /**
   * A Guideline is likewise an invisible anchor; changing its position moves whatever is
   * constrained to it.
   */
  @NonNull
  public final Guideline imageStart;

  @NonNull
  public final MaxLineTextViewGroup maxLineView;

  @NonNull
  public final TextView titleText;

  /**
   * Only assigns references that bind has already checked.
   */
  private ArticleRelatedLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull TextView bodyText, @NonNull View divider, @NonNull ImageView image,
      @NonNull Guideline imageStart, @NonNull MaxLineTextViewGroup maxLineView,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.bodyText = bodyText;
    this.divider = divider;
    this.image = image;
    this.imageStart = imageStart;
    this.maxLineView = maxLineView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleRelatedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no LayoutParams from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleRelatedLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs LayoutParams; a true attachToParent with a null parent makes addView
    // throw a NullPointerException.
    View root = inflater.inflate(R.layout.article_related_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a failed lookup throws while the root is already in parent.
    return bind(root);
  }

  @NonNull
  public static ArticleRelatedLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out here with id set to its ID. For example, if image_start is
    // absent, four lookups succeed and the message names image_start.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.body_text;
      TextView bodyText = rootView.findViewById(id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_start;
      Guideline imageStart = rootView.findViewById(id);
      if (imageStart == null) {
        break missingId;
      }

      id = R.id.max_line_view;
      MaxLineTextViewGroup maxLineView = rootView.findViewById(id);
      if (maxLineView == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; another root type throws ClassCastException
      // here even when all children were found.
      return new ArticleRelatedLayoutBinding((ConstraintLayout) rootView, barrier, bodyText, divider,
          image, imageStart, maxLineView, titleText);
    }
    // The package:type/entry name returned here makes the exception point at the exact missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
