/*
 * Binds R.layout.view_gallery_tease_1up, whose root is a CardView, into a holder of one image, an
 * inner ConstraintLayout and two nested bindings for included sub-layouts. bind finds each id in
 * order under the card; for the two included parts it takes the found view and passes it to that
 * part's own bind, storing the resulting binding instead of the view. Any missing id ends the
 * lookups and throws with that id's resource name.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.AspectImageView;

public final class ViewGalleryTease1upBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * A nested binding, not a view: it is built from the view found under full_text, and the inner
   * views are reached through its own fields.
   */
  @NonNull
  public final StreamTextLayoutBinding fullText;

  @NonNull
  public final AspectImageView image1;

  @NonNull
  public final StreamFooterShareBinding streamFooter;

  /**
   * The ConstraintLayout found under tease_root inside the card, separate from rootView, which is
   * the CardView itself.
   */
  @NonNull
  public final ConstraintLayout teaseRoot;

  private ViewGalleryTease1upBinding(@NonNull CardView rootView, @NonNull StreamTextLayoutBinding fullText,
      @NonNull AspectImageView image1, @NonNull StreamFooterShareBinding streamFooter,
      @NonNull ConstraintLayout teaseRoot) {
    this.rootView = rootView;
    this.fullText = fullText;
    this.image1 = image1;
    this.streamFooter = streamFooter;
    this.teaseRoot = teaseRoot;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTease1upBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTease1upBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated card is returned detached; when attachToParent is true it is added to parent,
    // which then must be non-null.
    View root = inflater.inflate(R.layout.view_gallery_tease_1up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTease1upBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.full_text;
      View fullText = rootView.findViewById(id);
      if (fullText == null) {
        break missingId;
      }
      // The included subtree is bound as soon as it is found, before image1 is looked up, so any
      // failure inside StreamTextLayoutBinding.bind arises before the later ids are checked.
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      id = R.id.image1;
      AspectImageView image1 = (AspectImageView) rootView.findViewById(id);
      if (image1 == null) {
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

      // rootView must be a CardView here, or the cast throws ClassCastException.
      return new ViewGalleryTease1upBinding((CardView) rootView, binding_fullText, image1,
          binding_streamFooter, teaseRoot);
    }
    // On this path id holds the last id tried, such as R.id.stream_footer when only the footer is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
