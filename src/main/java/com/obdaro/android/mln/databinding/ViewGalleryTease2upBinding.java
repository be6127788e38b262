/*
 * Binds R.layout.view_gallery_tease_2up, a CardView holding two images, a Guideline, an inner
 * ConstraintLayout and two included sub-layouts, into one holder. inflate creates the card and
 * delegates to bind, which walks the required ids in a fixed order, wraps each included subtree in
 * its own binding as it goes, and throws naming the first id not found. The holder is built only
 * after all seven parts are present.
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

public final class ViewGalleryTease2upBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final StreamTextLayoutBinding fullText;

  /**
   * Typed as a plain ImageView here, unlike the AspectImageView used in the 1up tease.
   */
  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  /**
   * A ConstraintLayout Guideline is a layout helper that other views constrain against and is not
   * drawn itself; being a public field, it can be read or moved at run time.
   */
  @NonNull
  public final Guideline middle;

  @NonNull
  public final StreamFooterShareBinding streamFooter;

  @NonNull
  public final ConstraintLayout teaseRoot;

  private ViewGalleryTease2upBinding(@NonNull CardView rootView,
      @NonNull StreamTextLayoutBinding fullText, @NonNull ImageView image1,
      @NonNull ImageView image2, @NonNull Guideline middle,
      @NonNull StreamFooterShareBinding streamFooter, @NonNull ConstraintLayout teaseRoot) {
    this.rootView = rootView;
    this.fullText = fullText;
    this.image1 = image1;
    this.image2 = image2;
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
  public static ViewGalleryTease2upBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTease2upBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the card, not the parent, is returned; the card is attached
    // afterwards only when asked, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.view_gallery_tease_2up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTease2upBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this block with id still set to the failing lookup: if image1 is found but
    // image2 is not, the message names image2 and the later ids are never tried.
    missingId: {
      id = R.id.full_text;
      View fullText = rootView.findViewById(id);
      if (fullText == null) {
        break missingId;
      }
      // The included full_text root is bound immediately, so its binding exists before the images
      // are looked up.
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
      // Like full_text, the footer is stored as a StreamFooterShareBinding built from the view
      // under stream_footer.
      StreamFooterShareBinding binding_streamFooter = StreamFooterShareBinding.bind(streamFooter);

      id = R.id.tease_root;
      ConstraintLayout teaseRoot = (ConstraintLayout) rootView.findViewById(id);
      if (teaseRoot == null) {
        break missingId;
      }

      return new ViewGalleryTease2upBinding((CardView) rootView, binding_fullText, image1, image2,
          middle, binding_streamFooter, teaseRoot);
    }
    // getResourceName maps the int back to a package:type/entry name, so the exception text
    // carries a readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
