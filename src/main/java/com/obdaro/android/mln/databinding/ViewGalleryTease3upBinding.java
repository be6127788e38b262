/*
 * Binds R.layout.view_gallery_tease_3up, a CardView with three images, one Guideline, an inner
 * ConstraintLayout and two included sub-layouts, into a single holder. bind looks up the eight
 * parts in order under the card root, turning each included subtree into its own binding when it
 * is met. If any id is absent the lookups stop and a NullPointerException names that id; otherwise
 * the holder is built with every field non-null.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ViewGalleryTease3upBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Holds the nested binding for the full_text subtree rather than the view found there.
   */
  @NonNull
  public final StreamTextLayoutBinding fullText;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView image3;

  /**
   * A single Guideline named middle; as a ConstraintLayout helper it is not drawn, and other views
   * can be constrained against it.
   */
  @NonNull
  public final Guideline middle;

  @NonNull
  public final StreamFooterShareBinding streamFooter;

  @NonNull
  public final ConstraintLayout teaseRoot;

  private ViewGalleryTease3upBinding(@NonNull CardView rootView,
      @NonNull StreamTextLayoutBinding fullText, @NonNull ImageView image1,
      @NonNull ImageView image2, @NonNull ImageView image3, @NonNull Guideline middle,
      @NonNull StreamFooterShareBinding streamFooter, @NonNull ConstraintLayout teaseRoot) {
    this.rootView = rootView;
    this.fullText = fullText;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.middle = middle;
    this.streamFooter = streamFooter;
    this.teaseRoot = teaseRoot;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTease3upBinding inflate(@NonNull LayoutInflater inflater) {
    // Calling with no parent yields a detached card lacking parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTease3upBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the card as the returned view; the optional addView
    // afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.view_gallery_tease_3up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTease3upBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before testing for null, so the failing id survives the break:
    // with image1 and image2 present and image3 absent, id is R.id.image3 when the block ends and
    // middle, stream_footer and tease_root are never looked up.
    missingId: {
      id = R.id.full_text;
      View fullText = rootView.findViewById(id);
      if (fullText == null) {
        break missingId;
      }
      // Binding the included subtree right away means StreamTextLayoutBinding.bind runs even if a
      // later id such as image3 turns out to be missing.
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      id = R.id.image1;
      ImageView image1 = (ImageView) rootView.findViewById(id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image2;
      ImageView image2 = (ImageView) rootView.findViewById(id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.image3;
      ImageView image3 = (ImageView) rootView.findViewById(id);
      if (image3 == null) {
        break missingId;
      }

      id = R.id.middle;
      Guideline middle = (Guideline) rootView.findViewById(id);
      if (middle == null) {
        break missingId;
      }

      id = R.id.stream_footer;
      View streamFooter = rootView.findViewById(id);
      if (streamFooter == null) {
        break missingId;
      }
      StreamFooterShareBinding binding_streamFooter = StreamFooterShareBinding.bind(streamFooter);

      id = R.id.tease_root;
      ConstraintLayout teaseRoot = (ConstraintLayout) rootView.findViewById(id);
      if (teaseRoot == null) {
        break missingId;
      }

      // rootView is cast to CardView, so the layout's top view must be a CardView or this line
      // throws ClassCastException.
      return new ViewGalleryTease3upBinding((CardView) rootView, binding_fullText, image1, image2,
          image3, middle, binding_streamFooter, teaseRoot);
    }
    // The resource name comes back as package:type/entry, making the message readable rather than
    // a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
