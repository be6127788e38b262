/*
 * Holds the views of the update_category_tile layout: a CardView root containing a description
 * text, an image inside an AspectFrameLayout, and a title. inflate builds the tree, optionally
 * appends it to a parent, and passes it to bind. bind looks up the four children and returns the
 * holder, or throws a NullPointerException naming the first missing id.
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
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.AspectFrameLayout;

public final class UpdateCategoryTileBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView categoryDescription;

  @NonNull
  public final ImageView image;

  @NonNull
  public final AspectFrameLayout imageFrame;

  @NonNull
  public final TextView title;

  private UpdateCategoryTileBinding(@NonNull CardView rootView,
      @NonNull TextView categoryDescription, @NonNull ImageView image,
      @NonNull AspectFrameLayout imageFrame, @NonNull TextView title) {
    this.rootView = rootView;
    this.categoryDescription = categoryDescription;
    this.image = image;
    this.imageFrame = imageFrame;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateCategoryTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateCategoryTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater sees the parent only for layout params. The separate addView attaches the tile
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.update_category_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateCategoryTileBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.category_description;
      TextView categoryDescription = rootView.findViewById(id);
      if (categoryDescription == null) {
        break missingId;
      }

      id = R.id.image;
      // image and its frame are both resolved from the root rather than from each other, so the
      // lookups do not depend on image sitting inside imageFrame.
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_frame;
      AspectFrameLayout imageFrame = rootView.findViewById(id);
      if (imageFrame == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new UpdateCategoryTileBinding((CardView) rootView, categoryDescription, image,
          imageFrame, title);
    }
    // For example, a tile whose layout has image but no image_frame stops at the third lookup and
    // reports the image_frame name; title is never checked in that case.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
