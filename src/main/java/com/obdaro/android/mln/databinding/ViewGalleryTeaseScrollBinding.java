/*
 * Binds R.layout.view_gallery_tease_scroll, whose root is a ConstraintLayout rather than a card,
 * into a holder with a RecyclerView and two nested bindings for included sub-layouts. inflate
 * builds the tree and passes it to bind, which looks up full_text, imageScrollView and
 * stream_footer in turn and wraps the two included subtrees in their own bindings. A missing id
 * ends the lookups with a NullPointerException naming it.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ViewGalleryTeaseScrollBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StreamTextLayoutBinding fullText;

  /**
   * The RecyclerView found under imageScrollView; this holder only finds it and does not give it
   * an adapter or layout manager.
   */
  @NonNull
  public final RecyclerView imageScrollView;

  @NonNull
  public final StreamFooterShareBinding streamFooter;

  private ViewGalleryTeaseScrollBinding(@NonNull ConstraintLayout rootView,
      @NonNull StreamTextLayoutBinding fullText, @NonNull RecyclerView imageScrollView,
      @NonNull StreamFooterShareBinding streamFooter) {
    this.rootView = rootView;
    this.fullText = fullText;
    this.imageScrollView = imageScrollView;
    this.streamFooter = streamFooter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTeaseScrollBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the root comes back detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTeaseScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the new root is returned; addView follows only when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_gallery_tease_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTeaseScrollBinding bind(@NonNull View rootView) {
    int id;
    // As in the other bindings, id records the current lookup, so if full_text and imageScrollView
    // exist but stream_footer does not, the exception names stream_footer.
    missingId: {
      id = R.id.full_text;
      View fullText = rootView.findViewById(id);
      if (fullText == null) {
        break missingId;
      }
      // full_text is bound before imageScrollView is looked up, so this nested binding is created
      // even when a later id is missing.
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      id = R.id.imageScrollView;
      RecyclerView imageScrollView = (RecyclerView) rootView.findViewById(id);
      if (imageScrollView == null) {
        break missingId;
      }

      id = R.id.stream_footer;
      View streamFooter = rootView.findViewById(id);
      if (streamFooter == null) {
        break missingId;
      }
      StreamFooterShareBinding binding_streamFooter = StreamFooterShareBinding.bind(streamFooter);

      // The root is cast to ConstraintLayout, so a layout whose top view is of another type throws
      // ClassCastException here.
      return new ViewGalleryTeaseScrollBinding((ConstraintLayout) rootView, binding_fullText,
          imageScrollView, binding_streamFooter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
