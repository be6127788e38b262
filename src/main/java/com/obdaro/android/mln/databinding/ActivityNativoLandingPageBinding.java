/*
 * Gives typed access to the activity_nativo_landing_page layout, whose root is a CoordinatorLayout
 * with no required children. bind only checks for null and casts, and the same root fills both the
 * private field behind getRoot and the public rootView field.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ActivityNativoLandingPageBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final CoordinatorLayout rootView;

  private ActivityNativoLandingPageBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull CoordinatorLayout rootView) {
    this.rootView_ = rootView_;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityNativoLandingPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativoLandingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_nativo_landing_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNativoLandingPageBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so this check is what makes a null root fail at once instead
    // of being stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    CoordinatorLayout rootView_ = (CoordinatorLayout) rootView;

    // Both arguments are the same object, so rootView and getRoot always return one view.
    return new ActivityNativoLandingPageBinding((CoordinatorLayout) rootView, rootView_);
  }
}
