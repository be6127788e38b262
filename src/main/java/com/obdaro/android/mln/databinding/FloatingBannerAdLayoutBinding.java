/*
 * Binds a layout whose root is the floating banner ad view itself. With no child IDs to find, bind
 * only rejects null and casts the root, which is exposed as both getRoot and adView.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.FloatingBannerAdView;

public final class FloatingBannerAdLayoutBinding implements ViewBinding {
  @NonNull
  private final FloatingBannerAdView rootView;

  @NonNull
  public final FloatingBannerAdView adView;

  private FloatingBannerAdLayoutBinding(@NonNull FloatingBannerAdView rootView,
      @NonNull FloatingBannerAdView adView) {
    this.rootView = rootView;
    this.adView = adView;
  }

  @Override
  @NonNull
  public FloatingBannerAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingBannerAdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaches manually after detached inflation, so parent must be non-null whenever attachToParent
   * is true.
   */
  @NonNull
  public static FloatingBannerAdLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.floating_banner_ad_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A cast of null succeeds in Java, so without this check a null root would pass through and
   * yield a binding with null fields.
   */
  @NonNull
  public static FloatingBannerAdLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type fails here with ClassCastException.
    FloatingBannerAdView adView = (FloatingBannerAdView) rootView;

    return new FloatingBannerAdLayoutBinding((FloatingBannerAdView) rootView, adView);
  }
}
