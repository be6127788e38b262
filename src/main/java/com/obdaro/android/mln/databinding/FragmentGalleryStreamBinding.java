/*
 * Binds the fragment_gallery_stream layout, whose root view is itself the RecyclerView. Both
 * inflate overloads end in bind, which casts the root instead of searching for a child.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentGalleryStreamBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * The same object as rootView, so this field and getRoot can be used interchangeably.
   */
  @NonNull
  public final RecyclerView galleryStreamRecyclerView;

  private FragmentGalleryStreamBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView galleryStreamRecyclerView) {
    this.rootView = rootView;
    this.galleryStreamRecyclerView = galleryStreamRecyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_gallery_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryStreamBinding bind(@NonNull View rootView) {
    // There is no findViewById call that could fail, so this check is what rejects a null root.
    // Otherwise null would pass the cast and be stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView galleryStreamRecyclerView = (RecyclerView) rootView;
    return new FragmentGalleryStreamBinding(galleryStreamRecyclerView, galleryStreamRecyclerView);
  }
}
