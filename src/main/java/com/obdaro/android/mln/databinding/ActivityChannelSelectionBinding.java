/*
 * Gives typed access to the activity_channel_selection layout: a FrameLayout root holding a
 * search_fragment container and a toolbar_stub placeholder. inflate inflates the layout and hands
 * the root to bind. bind checks both ids in that order and casts the root only after both are
 * found, so a missing child is reported before a wrong root type.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ActivityChannelSelectionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout searchFragment;

  /**
   * Refers to the placeholder ViewStub itself; whatever it later inflates into isn't tracked by
   * this binding.
   */
  @NonNull
  public final ViewStub toolbarStub;

  private ActivityChannelSelectionBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout searchFragment, @NonNull ViewStub toolbarStub) {
    this.rootView = rootView;
    this.searchFragment = searchFragment;
    this.toolbarStub = toolbarStub;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChannelSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChannelSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens in the addView below, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_channel_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChannelSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // search_fragment is checked first, so when both views are missing the message names
      // search_fragment and toolbar_stub is never looked up.
      id = R.id.search_fragment;
      FrameLayout searchFragment = (FrameLayout) rootView.findViewById(id);
      if (searchFragment == null) {
        break missingId;
      }

      id = R.id.toolbar_stub;
      ViewStub toolbarStub = (ViewStub) rootView.findViewById(id);
      if (toolbarStub == null) {
        break missingId;
      }

      return new ActivityChannelSelectionBinding((FrameLayout) rootView, searchFragment,
          toolbarStub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
