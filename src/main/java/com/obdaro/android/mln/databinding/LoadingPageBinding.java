/*
 * Holds typed references to the views of the loading_page layout, so callers do not have to call
 * findViewById again. Both inflate overloads end in bind, and bind can also be called directly on
 * a root that was inflated elsewhere. bind looks up appbar, progressSpinner and toolbar in that
 * order and stops at the first one that is absent, so every built instance has all of its fields
 * set.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.material.appbar.AppBarLayout;

public final class LoadingPageBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. bind casts it to FrameLayout, so a layout with
   * any other root class fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ProgressBar progressSpinner;

  @NonNull
  public final Toolbar toolbar;

  private LoadingPageBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull ProgressBar progressSpinner, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.progressSpinner = progressSpinner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingPageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot resolve the root's layout_ attributes against a
    // container, so the caller must supply layout params when adding getRoot to a view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent without
    // attaching, so bind still receives the layout root. When attachToParent is true, parent must
    // be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.loading_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingPageBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the lookup in progress, so leaving the block early keeps the first
    // missing view. For example, if appbar is found but progressSpinner is not, the message names
    // progressSpinner.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.progressSpinner;
      ProgressBar progressSpinner = rootView.findViewById(id);
      if (progressSpinner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new LoadingPageBinding((FrameLayout) rootView, appbar, progressSpinner, toolbar);
    }
    // getResourceName returns the full package:type/entry form, which identifies the absent view
    // in the crash message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
