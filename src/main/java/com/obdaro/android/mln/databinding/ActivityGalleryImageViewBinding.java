/*
 * Gives typed access to the activity_gallery_image_view layout: a FrameLayout root, which is also
 * baseLayout, containing a PhotoView, three text views for title, description and credit, two
 * image buttons, a show button and a footer container. inflate inflates the tree and calls bind.
 * bind checks eight ids in a fixed sequence and throws a NullPointerException naming the first one
 * absent. The returned instance exposes every view as a final public field set once by the private
 * constructor.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.github.chrisbanes.photoview.PhotoView;

public final class ActivityGalleryImageViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as the root returned by getRoot; bind fills both from one cast.
   */
  @NonNull
  public final FrameLayout baseLayout;

  @NonNull
  public final ImageButton exitFullscreen;

  @NonNull
  public final ConstraintLayout footerLayout;

  /**
   * Typed as PhotoView, so the view with id image must be that class or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final PhotoView image;

  @NonNull
  public final TextView imageCredit;

  @NonNull
  public final TextView imageDescription;

  @NonNull
  public final TextView imageTitle;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final TextView showButton;

  private ActivityGalleryImageViewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout baseLayout, @NonNull ImageButton exitFullscreen,
      @NonNull ConstraintLayout footerLayout, @NonNull PhotoView image,
      @NonNull TextView imageCredit, @NonNull TextView imageDescription,
      @NonNull TextView imageTitle, @NonNull ImageButton share, @NonNull TextView showButton) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.exitFullscreen = exitFullscreen;
    this.footerLayout = footerLayout;
    this.image = image;
    this.imageCredit = imageCredit;
    this.imageDescription = imageDescription;
    this.imageTitle = imageTitle;
    this.share = share;
    this.showButton = showButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; addView below attaches the root when asked, which needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.activity_gallery_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryImageViewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of the wrong type fails with
      // ClassCastException even if children are also missing.
      FrameLayout baseLayout = (FrameLayout) rootView;

      id = R.id.exit_fullscreen;
      ImageButton exitFullscreen = (ImageButton) rootView.findViewById(id);
      if (exitFullscreen == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      ConstraintLayout footerLayout = (ConstraintLayout) rootView.findViewById(id);
      if (footerLayout == null) {
        break missingId;
      }

      // The id is image while the field is named image; lookups go by id, so renaming the field
      // alone doesn't change what is found.
      id = R.id.image;
      PhotoView image = (PhotoView) rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_credit;
      TextView imageCredit = (TextView) rootView.findViewById(id);
      if (imageCredit == null) {
        break missingId;
      }

      id = R.id.image_description;
      TextView imageDescription = (TextView) rootView.findViewById(id);
      if (imageDescription == null) {
        break missingId;
      }

      id = R.id.image_title;
      TextView imageTitle = (TextView) rootView.findViewById(id);
      if (imageTitle == null) {
        break missingId;
      }

      // Both buttons must be ImageButton; a plain Button under share would pass the null check and
      // then fail the cast.
      id = R.id.share;
      ImageButton share = (ImageButton) rootView.findViewById(id);
      if (share == null) {
        break missingId;
      }

      id = R.id.show_button;
      TextView showButton = (TextView) rootView.findViewById(id);
      if (showButton == null) {
        break missingId;
      }

      return new ActivityGalleryImageViewBinding((FrameLayout) rootView, baseLayout, exitFullscreen,
          footerLayout, image, imageCredit, imageDescription, imageTitle, share, showButton);
    }
    // For example, if only share is missing, exit_fullscreen through image_title are found, id is
    // left at R.id.share, and show_button is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
