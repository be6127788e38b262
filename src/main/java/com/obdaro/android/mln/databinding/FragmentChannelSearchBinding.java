/*
 * Wraps the fragment_channel_search layout, whose FrameLayout root has no child views bound here,
 * so the object exposes only getRoot. inflate hands the tree to bind, which needs no id lookups.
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

public final class FragmentChannelSearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentChannelSearchBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChannelSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChannelSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_channel_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChannelSearchBinding bind(@NonNull View rootView) {
    // With no child lookups, nothing else would dereference rootView before the cast, and casting
    // null succeeds. Without this check, a null argument would produce an object with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentChannelSearchBinding((FrameLayout) rootView);
  }
}
