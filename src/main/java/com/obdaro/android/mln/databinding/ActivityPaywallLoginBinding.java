/*
 * Gives typed access to the activity_paywall_login layout, whose FrameLayout root is itself
 * paywallRootView. bind does no child lookups; it rejects a null root and casts, and both fields
 * hold that one view.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ActivityPaywallLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout paywallRootView;

  private ActivityPaywallLoginBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout paywallRootView) {
    this.rootView = rootView;
    this.paywallRootView = paywallRootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaywallLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaywallLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_paywall_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaywallLoginBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would be stored rather than
    // rejected.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout frameLayout = (FrameLayout) rootView;

    // frameLayout and the cast root are the same object, so paywallRootView and getRoot agree.
    return new ActivityPaywallLoginBinding((FrameLayout) rootView, frameLayout);
  }
}
