/*
 * Turns the landing-page layout into an object with one typed field for each identified view. Both
 * inflate overloads build the view tree and pass it to bind. bind looks up each required child by
 * ID, casts the root, and calls the private constructor, which is the only way an instance is
 * made. If a required ID is absent, bind throws instead of returning a partly filled object, so
 * every public field is set once and is non-null.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentNativoNativeLandingPageBinding implements ViewBinding {
  /**
   * The root stays private and is reached through getRoot, which narrows the ViewBinding return
   * type to NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView authorByline;

  @NonNull
  public final ImageView authorImage;

  @NonNull
  public final TextView contentTitle;

  @NonNull
  public final Guideline leftEdge;

  @NonNull
  public final TextView nativoSponsoredContentBanner;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final Guideline rightEdge;

  /**
   * This is the same object as the root: bind casts rootView to get it rather than looking it up
   * by ID.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final WebView webContent;

  private FragmentNativoNativeLandingPageBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView authorByline, @NonNull ImageView authorImage,
      @NonNull TextView contentTitle, @NonNull Guideline leftEdge,
      @NonNull TextView nativoSponsoredContentBanner, @NonNull ImageView previewImage,
      @NonNull Guideline rightEdge, @NonNull NestedScrollView scrollView,
      @NonNull WebView webContent) {
    this.rootView = rootView;
    this.authorByline = authorByline;
    this.authorImage = authorImage;
    this.contentTitle = contentTitle;
    this.leftEdge = leftEdge;
    this.nativoSponsoredContentBanner = nativoSponsoredContentBanner;
    this.previewImage = previewImage;
    this.rightEdge = rightEdge;
    this.scrollView = scrollView;
    this.webContent = webContent;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNativoNativeLandingPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always passes false for attaching, so parent only supplies layout parameters, and
   * the view is added with addView when attachToParent is true; a true flag therefore needs a
   * non-null parent.
   */
  @NonNull
  public static FragmentNativoNativeLandingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_nativo_native_landing_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNativoNativeLandingPageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Before each lookup, id is set to the ID being searched for, so when a lookup returns null
    // the break leaves the block with id naming the missing view; setting id after findViewById
    // would report the wrong view.
    missingId: {
      id = R.id.author_byline;
      TextView authorByline = rootView.findViewById(id);
      if (authorByline == null) {
        break missingId;
      }

      id = R.id.author_image;
      ImageView authorImage = rootView.findViewById(id);
      if (authorImage == null) {
        break missingId;
      }

      id = R.id.content_title;
      TextView contentTitle = rootView.findViewById(id);
      if (contentTitle == null) {
        break missingId;
      }

      id = R.id.left_edge;
      Guideline leftEdge = rootView.findViewById(id);
      if (leftEdge == null) {
        break missingId;
      }

      id = R.id.nativo_sponsored_content_banner;
      TextView nativoSponsoredContentBanner = rootView.findViewById(id);
      if (nativoSponsoredContentBanner == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView previewImage = rootView.findViewById(id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.right_edge;
      Guideline rightEdge = rootView.findViewById(id);
      if (rightEdge == null) {
        break missingId;
      }

      // No lookup happens here because the root itself is the scroll view; a root of any other
      // type fails with ClassCastException before the binding is built.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.web_content;
      WebView webContent = rootView.findViewById(id);
      if (webContent == null) {
        break missingId;
      }

      return new FragmentNativoNativeLandingPageBinding((NestedScrollView) rootView, authorByline,
          authorImage, contentTitle, leftEdge, nativoSponsoredContentBanner, previewImage,
          rightEdge, scrollView, webContent);
    }
    // Example: if author_byline and author_image are found but content_title is not, id still
    // equals R.id.content_title, getResourceName gives its package:id/content_title form, and the
    // exception message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
