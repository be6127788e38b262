/*
 * Binds the category viewer layout, whose FrameLayout root also serves as the container field.
 * Both inflate variants inflate the layout detached, attach it only when asked, and then call
 * bind. bind looks up each required child by ID and throws a NullPointerException naming the first
 * one missing. The meter status view is wrapped in a FloatingSnackbarBinding, and the two stub
 * fields keep direct references to the layout's ViewStubs.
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
import com.obdaro.android.mln.categoryviewer.SubcategoryViewPager;
import com.ixrotor.android.mln.views.databinding.FloatingSnackbarBinding;

public final class CategoryviewerLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewStub adStub;

  @NonNull
  public final FrameLayout audioDashFrame;

  /**
   * The same object as rootView; bind fills it by casting the root, not by lookup.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final CoordinatorLayout contentLayout;

  @NonNull
  public final FloatingSnackbarBinding meterStatus;

  @NonNull
  public final SubcategoryViewPager pager;

  @NonNull
  public final ViewStub toolbarStub;

  private CategoryviewerLayoutBinding(@NonNull FrameLayout rootView, @NonNull ViewStub adStub,
      @NonNull FrameLayout audioDashFrame, @NonNull FrameLayout container,
      @NonNull CoordinatorLayout contentLayout, @NonNull FloatingSnackbarBinding meterStatus,
      @NonNull SubcategoryViewPager pager, @NonNull ViewStub toolbarStub) {
    this.rootView = rootView;
    this.adStub = adStub;
    this.audioDashFrame = audioDashFrame;
    this.container = container;
    this.contentLayout = contentLayout;
    this.meterStatus = meterStatus;
    this.pager = pager;
    this.toolbarStub = toolbarStub;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryviewerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a parent and is never
    // attached.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static CategoryviewerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.categoryviewer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryviewerLayoutBinding bind(@NonNull View rootView) {
    // The ID of the current lookup, kept so the error after the labelled block can name the view
    // that was missing.
    int id;
    missingId: {
      id = R.id.adStub;
      ViewStub adStub = rootView.findViewById(id);
      if (adStub == null) {
        break missingId;
      }

      id = R.id.audio_dash_frame;
      FrameLayout audioDashFrame = rootView.findViewById(id);
      if (audioDashFrame == null) {
        break missingId;
      }

      // The container is the root itself, so id is left as audio_dash_frame here. A root that is
      // not a FrameLayout throws ClassCastException instead of the missing-ID error.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.contentLayout;
      CoordinatorLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.meter_status;
      View meterStatus = rootView.findViewById(id);
      if (meterStatus == null) {
        break missingId;
      }
      // Built as soon as meter_status is found; anything that nested bind throws happens before
      // pager and toolbar_stub are checked.
      FloatingSnackbarBinding binding_meterStatus = FloatingSnackbarBinding.bind(meterStatus);

      id = R.id.pager;
      SubcategoryViewPager pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.toolbar_stub;
      ViewStub toolbarStub = rootView.findViewById(id);
      if (toolbarStub == null) {
        break missingId;
      }

      return new CategoryviewerLayoutBinding((FrameLayout) rootView, adStub, audioDashFrame,
          container, contentLayout, binding_meterStatus, pager, toolbarStub);
    }
    // Reached only by a break, with id naming the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
