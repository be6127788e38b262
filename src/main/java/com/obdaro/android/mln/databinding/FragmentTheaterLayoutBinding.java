/*
 * Binds the theater layout, whose root FrameLayout is also exposed as backdrop, so both fields
 * hold the same view. inflate loads the layout resource and passes the root to bind, which rejects
 * null and casts without searching for any child.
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

public final class FragmentTheaterLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout backdrop;

  private FragmentTheaterLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout backdrop) {
    this.rootView = rootView;
    this.backdrop = backdrop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTheaterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTheaterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_theater_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTheaterLayoutBinding bind(@NonNull View rootView) {
    // The annotation is not checked at runtime; this check makes null fail at once with the
    // message rootView instead of producing a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a FrameLayout; the same cast repeats for
    // rootView.
    FrameLayout backdrop = (FrameLayout) rootView;

    return new FragmentTheaterLayoutBinding((FrameLayout) rootView, backdrop);
  }
}
