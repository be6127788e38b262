/*
 * Gives typed access to the activity_push_customization layout: a CoordinatorLayout root holding a
 * fragment_container and a toolbar_stub placeholder. inflate builds the tree and calls bind. bind
 * finds the container, casts the root, then finds the stub, throwing a NullPointerException named
 * after the first absent id. The root is exposed both privately for getRoot and publicly as
 * rootView, and both are the same object.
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

public final class ActivityPushCustomizationBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Public alias of the root; bind passes the same CoordinatorLayout here and to rootView_.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  /**
   * Holds the placeholder itself, not the view it may later inflate into.
   */
  @NonNull
  public final ViewStub toolbarStub;

  private ActivityPushCustomizationBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull FrameLayout fragmentContainer, @NonNull CoordinatorLayout rootView,
      @NonNull ViewStub toolbarStub) {
    this.rootView_ = rootView_;
    this.fragmentContainer = fragmentContainer;
    this.rootView = rootView;
    this.toolbarStub = toolbarStub;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityPushCustomizationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPushCustomizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so addView below is the only attach step; attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_push_customization, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPushCustomizationBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = (FrameLayout) rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The cast sits between the two lookups, so a wrong root type is reported before a missing
      // toolbar_stub but after a missing fragment_container.
      CoordinatorLayout rootView_ = (CoordinatorLayout) rootView;

      id = R.id.toolbar_stub;
      ViewStub toolbarStub = (ViewStub) rootView.findViewById(id);
      if (toolbarStub == null) {
        break missingId;
      }

      return new ActivityPushCustomizationBinding((CoordinatorLayout) rootView, fragmentContainer,
          rootView_, toolbarStub);
    }
    // For example, if fragment_container exists and toolbar_stub doesn't, id holds
    // R.id.toolbar_stub and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
