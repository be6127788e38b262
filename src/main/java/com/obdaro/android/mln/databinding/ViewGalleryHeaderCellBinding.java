/*
 * Turns the R.layout.view_gallery_header_cell tree into a holder with four required TextView
 * references plus the ConstraintLayout root. inflate builds the tree and hands it to bind, while
 * bind alone can also wrap a tree that already exists. bind fails fast with a NullPointerException
 * naming the first missing id, so a holder never carries a null field.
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

public final class ViewGalleryHeaderCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView galleryTitle;

  @NonNull
  public final TextView itemCount;

  @NonNull
  public final TextView next;

  @NonNull
  public final TextView publisher;

  private ViewGalleryHeaderCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView galleryTitle, @NonNull TextView itemCount, @NonNull TextView next,
      @NonNull TextView publisher) {
    this.rootView = rootView;
    this.galleryTitle = galleryTitle;
    this.itemCount = itemCount;
    this.next = next;
    this.publisher = publisher;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryHeaderCellBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the header comes back detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryHeaderCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned view is the header root even when a parent is
    // passed; addView then attaches it, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_gallery_header_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryHeaderCellBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order gallery_title, item_count, next, publisher, and the first absent
    // one ends the block: a layout lacking both next and publisher is reported as missing next.
    missingId: {
      id = R.id.gallery_title;
      TextView galleryTitle = (TextView) rootView.findViewById(id);
      if (galleryTitle == null) {
        break missingId;
      }

      id = R.id.item_count;
      TextView itemCount = (TextView) rootView.findViewById(id);
      if (itemCount == null) {
        break missingId;
      }

      id = R.id.next;
      TextView next = (TextView) rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      id = R.id.publisher;
      TextView publisher = (TextView) rootView.findViewById(id);
      if (publisher == null) {
        break missingId;
      }

      return new ViewGalleryHeaderCellBinding((ConstraintLayout) rootView, galleryTitle, itemCount,
          next, publisher);
    }
    // getResourceName turns the int id back into its package:type/entry form, so the message shows
    // the readable id name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
