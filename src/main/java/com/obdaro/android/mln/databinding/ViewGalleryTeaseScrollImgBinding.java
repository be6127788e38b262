/*
 * Gives typed access to a layout whose root is itself its only image view, so the one
 * AspectImageView is exposed under two names. Both inflate paths build the view and pass it to
 * bind, which checks only for null and casts, with no lookup of children.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.AspectImageView;

public final class ViewGalleryTeaseScrollImgBinding implements ViewBinding {
  @NonNull
  private final AspectImageView rootView;

  @NonNull
  public final AspectImageView image1;

  private ViewGalleryTeaseScrollImgBinding(@NonNull AspectImageView rootView,
      @NonNull AspectImageView image1) {
    this.rootView = rootView;
    this.image1 = image1;
  }

  @Override
  @NonNull
  public AspectImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTeaseScrollImgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTeaseScrollImgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout parameters here. Attaching is done by
    // the addView below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_gallery_tease_scroll_img, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTeaseScrollImgBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootView and image1 receive the same object. A root that is not an AspectImageView fails
    // here with ClassCastException.
    return new ViewGalleryTeaseScrollImgBinding((AspectImageView) rootView, (AspectImageView) rootView);
  }
}
