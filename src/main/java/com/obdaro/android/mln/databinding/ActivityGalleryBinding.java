/*
 * Gives typed access to the activity_gallery layout, whose FrameLayout root holds two ViewStub
 * placeholders, an audio_dash_frame, a coordinator layout and the gallery stream container.
 * inflate builds the tree and passes it to bind. bind looks up the five children in declaration
 * order, stops at the first absent one, and names it in a NullPointerException. The root is cast
 * only in the final constructor call, after every lookup has passed.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ActivityGalleryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the placeholder stub, not the view it may inflate into, so it stays valid only as a
   * reference to the stub itself.
   */
  @NonNull
  public final ViewStub adStub;

  @NonNull
  public final FrameLayout audioDashFrame;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout galleryStreamFragment;

  @NonNull
  public final ViewStub toolbarStub;

  private ActivityGalleryBinding(@NonNull FrameLayout rootView, @NonNull ViewStub adStub,
      @NonNull FrameLayout audioDashFrame, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull FrameLayout galleryStreamFragment, @NonNull ViewStub toolbarStub) {
    this.rootView = rootView;
    this.adStub = adStub;
    this.audioDashFrame = audioDashFrame;
    this.coordinatorLayout = coordinatorLayout;
    this.galleryStreamFragment = galleryStreamFragment;
    this.toolbarStub = toolbarStub;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the view is added at most once, by the addView below;
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.activity_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported. If adStub and toolbar_stub are
      // both missing, only adStub is named.
      id = R.id.adStub;
      ViewStub adStub = (ViewStub) rootView.findViewById(id);
      if (adStub == null) {
        break missingId;
      }

      id = R.id.audio_dash_frame;
      FrameLayout audioDashFrame = (FrameLayout) rootView.findViewById(id);
      if (audioDashFrame == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.gallery_stream_fragment;
      FrameLayout galleryStreamFragment = (FrameLayout) rootView.findViewById(id);
      if (galleryStreamFragment == null) {
        break missingId;
      }

      // Last check; reaching the return means all five children were found under the root.
      id = R.id.toolbar_stub;
      ViewStub toolbarStub = (ViewStub) rootView.findViewById(id);
      if (toolbarStub == null) {
        break missingId;
      }

      return new ActivityGalleryBinding((FrameLayout) rootView, adStub, audioDashFrame,
          coordinatorLayout, galleryStreamFragment, toolbarStub);
    }
    // For example, with only gallery_stream_fragment missing, the first three lookups succeed, id
    // is left at R.id.gallery_stream_fragment, and toolbar_stub is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
