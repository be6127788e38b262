/*
 * Binds R.layout.view_gallery_tease_5up, a CardView with five images, one Guideline, an inner
 * ConstraintLayout and two included sub-layouts, into a holder. bind runs ten lookups in a fixed
 * order under the card root: guideline1 comes right after full_text and before the images, and
 * each included subtree is wrapped in its own binding as soon as it is found. A missing id stops
 * the run and throws naming it; the private constructor is reached only after all are found.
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

public final class ViewGalleryTease5upBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Stored as the nested StreamTextLayoutBinding built from the full_text subtree, not as the raw
   * view.
   */
  @NonNull
  public final StreamTextLayoutBinding fullText;

  /**
   * A ConstraintLayout Guideline: a helper that is not drawn and that the other views can be
   * constrained against.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView image3;

  @NonNull
  public final ImageView image4;

  @NonNull
  public final ImageView image5;

  @NonNull
  public final StreamFooterShareBinding streamFooter;

  /**
   * The ConstraintLayout under tease_root inside the card; getRoot returns the CardView instead.
   */
  @NonNull
  public final ConstraintLayout teaseRoot;

  private ViewGalleryTease5upBinding(@NonNull CardView rootView,
      @NonNull StreamTextLayoutBinding fullText, @NonNull Guideline guideline1,
      @NonNull ImageView image1, @NonNull ImageView image2, @NonNull ImageView image3,
      @NonNull ImageView image4, @NonNull ImageView image5,
      @NonNull StreamFooterShareBinding streamFooter, @NonNull ConstraintLayout teaseRoot) {
    this.rootView = rootView;
    this.fullText = fullText;
    this.guideline1 = guideline1;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.image4 = image4;
    this.image5 = image5;
    this.streamFooter = streamFooter;
    this.teaseRoot = teaseRoot;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTease5upBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching returns a loose card without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTease5upBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the card itself is returned; it is attached only on request, and
    // then parent must be non-null.
    View root = inflater.inflate(R.layout.view_gallery_tease_5up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTease5upBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it names the failing view: with
    // image1 through image4 present and image5 absent, the message names image5 and stream_footer
    // and tease_root are not tried.
    missingId: {
      id = R.id.full_text;
      View fullText = rootView.findViewById(id);
      if (fullText == null) {
        break missingId;
      }
      // The included full_text view is bound before guideline1 is checked, so this binding is
      // created even if guideline1 is missing.
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      id = R.id.guideline1;
      Guideline guideline1 = (Guideline) rootView.findViewById(id);
      if (guideline1 == null) {
        break missingId;
      }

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

      id = R.id.image5;
      ImageView image5 = (ImageView) rootView.findViewById(id);
      if (image5 == null) {
        break missingId;
      }

      id = R.id.stream_footer;
      View streamFooter = rootView.findViewById(id);
      if (streamFooter == null) {
        break missingId;
      }
      // The footer subtree becomes a StreamFooterShareBinding as soon as it is found, ahead of the
      // tease_root lookup.
      StreamFooterShareBinding binding_streamFooter = StreamFooterShareBinding.bind(streamFooter);

      id = R.id.tease_root;
      ConstraintLayout teaseRoot = (ConstraintLayout) rootView.findViewById(id);
      if (teaseRoot == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a CardView, or it throws ClassCastException.
      return new ViewGalleryTease5upBinding((CardView) rootView, binding_fullText, guideline1,
          image1, image2, image3, image4, image5, binding_streamFooter, teaseRoot);
    }
    // The failing id is turned into its package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
