/*
 * Binds R.layout.view_gallery_tease_4up, a CardView with four images, two Guidelines, an inner
 * ConstraintLayout and two included sub-layouts, into one holder of final fields. inflate builds
 * the card and hands it to bind; bind searches the card for ten required ids in a set order,
 * turning the full_text and stream_footer subtrees into their own bindings as it reaches them. The
 * first id that is not found stops the search and is named in a NullPointerException, so a
 * returned holder has no null field.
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

public final class ViewGalleryTease4upBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The nested binding built from the full_text subtree; its views are reached through it, not
   * through this class.
   */
  @NonNull
  public final StreamTextLayoutBinding fullText;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView image3;

  @NonNull
  public final ImageView image4;

  /**
   * leftThird and rightThird are ConstraintLayout Guidelines, helpers that other views can be
   * constrained against and that are not drawn themselves.
   */
  @NonNull
  public final Guideline leftThird;

  @NonNull
  public final Guideline rightThird;

  /**
   * Like fullText, a nested binding built from the view under stream_footer.
   */
  @NonNull
  public final StreamFooterShareBinding streamFooter;

  /**
   * The inner ConstraintLayout under tease_root, separate from the CardView returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout teaseRoot;

  private ViewGalleryTease4upBinding(@NonNull CardView rootView,
      @NonNull StreamTextLayoutBinding fullText, @NonNull ImageView image1,
      @NonNull ImageView image2, @NonNull ImageView image3, @NonNull ImageView image4,
      @NonNull Guideline leftThird, @NonNull Guideline rightThird,
      @NonNull StreamFooterShareBinding streamFooter, @NonNull ConstraintLayout teaseRoot) {
    this.rootView = rootView;
    this.fullText = fullText;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.image4 = image4;
    this.leftThird = leftThird;
    this.rightThird = rightThird;
    this.streamFooter = streamFooter;
    this.teaseRoot = teaseRoot;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTease4upBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the card is returned detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTease4upBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The card is inflated unattached so that it, not the parent, is returned; when attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.view_gallery_tease_4up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTease4upBinding bind(@NonNull View rootView) {
    int id;
    // The break carries no value, so id, set before each lookup, records which one failed: if the
    // four images exist but left_third does not, id is R.id.left_third and the message names it.
    missingId: {
      id = R.id.full_text;
      View fullText = rootView.findViewById(id);
      if (fullText == null) {
        break missingId;
      }
      // Bound on the spot, so the full_text binding is made before any image is checked; a later
      // miss still throws after this has run.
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

      id = R.id.image4;
      ImageView image4 = (ImageView) rootView.findViewById(id);
      if (image4 == null) {
        break missingId;
      }

      id = R.id.left_third;
      Guideline leftThird = (Guideline) rootView.findViewById(id);
      if (leftThird == null) {
        break missingId;
      }

      id = R.id.right_third;
      Guideline rightThird = (Guideline) rootView.findViewById(id);
      if (rightThird == null) {
        break missingId;
      }

      id = R.id.stream_footer;
      View streamFooter = rootView.findViewById(id);
      if (streamFooter == null) {
        break missingId;
      }
      // The footer subtree is wrapped in its own binding right after it is found, before
      // tease_root is looked up.
      StreamFooterShareBinding binding_streamFooter = StreamFooterShareBinding.bind(streamFooter);

      id = R.id.tease_root;
      ConstraintLayout teaseRoot = (ConstraintLayout) rootView.findViewById(id);
      if (teaseRoot == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a CardView; otherwise a ClassCastException is
      // thrown.
      return new ViewGalleryTease4upBinding((CardView) rootView, binding_fullText, image1, image2,
          image3, image4, leftThird, rightThird, binding_streamFooter, teaseRoot);
    }
    // getResourceName maps the failing int id back to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
