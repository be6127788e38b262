/*
 * Wraps an inflated R.layout.view_gallery_cell tree in a holder of typed references to its five
 * required child views. Both inflate overloads end in bind, which looks the ids up under the root
 * in a fixed order and either builds the holder or throws, naming the first id it could not find.
 * The constructor is private, so bind is the only way an instance is made, and each field is set
 * once.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.AspectImageView;
import com.ixrotor.android.mln.views.EllipsizingTextView;

public final class ViewGalleryCellBinding implements ViewBinding {
  /**
   * Held privately and handed out by getRoot, whose return type is narrowed from View to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AspectImageView image;

  @NonNull
  public final TextView imageAuthor;

  @NonNull
  public final EllipsizingTextView imageDescription;

  @NonNull
  public final TextView imageTitle;

  @NonNull
  public final TextView showButton;

  private ViewGalleryCellBinding(@NonNull ConstraintLayout rootView, @NonNull AspectImageView image,
      @NonNull TextView imageAuthor, @NonNull EllipsizingTextView imageDescription,
      @NonNull TextView imageTitle, @NonNull TextView showButton) {
    this.rootView = rootView;
    this.image = image;
    this.imageAuthor = imageAuthor;
    this.imageDescription = imageDescription;
    this.imageTitle = imageTitle;
    this.showButton = showButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, LayoutInflater returns the new root rather than the parent, yet a
    // non-null parent still lends its layout params; the root is attached by hand so bind gets the
    // cell itself. When attachToParent is true, parent must be non-null, since addView is called
    // on it.
    View root = inflater.inflate(R.layout.view_gallery_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryCellBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so on a break it still holds the failing id: if image and
    // image_author exist but image_description does not, the throw below reports
    // image_description.
    missingId: {
      id = R.id.image;
      AspectImageView image = (AspectImageView) rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_author;
      TextView imageAuthor = (TextView) rootView.findViewById(id);
      if (imageAuthor == null) {
        break missingId;
      }

      id = R.id.image_description;
      EllipsizingTextView imageDescription = (EllipsizingTextView) rootView.findViewById(id);
      if (imageDescription == null) {
        break missingId;
      }

      id = R.id.image_title;
      TextView imageTitle = (TextView) rootView.findViewById(id);
      if (imageTitle == null) {
        break missingId;
      }

      id = R.id.show_button;
      TextView showButton = (TextView) rootView.findViewById(id);
      if (showButton == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a ConstraintLayout; any other type fails here
      // with a ClassCastException.
      return new ViewGalleryCellBinding((ConstraintLayout) rootView, image, imageAuthor,
          imageDescription, imageTitle, showButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
