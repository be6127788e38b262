/*
 * Wraps a layout whose root is a RecyclerView and which has no child views bound by ID. The
 * inflate overloads build the tree and pass it to bind, which only checks for null and casts the
 * root.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentNotificationStreamBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  private FragmentNotificationStreamBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached, so parent supplies only layout parameters; addView runs when
   * attachToParent is true, and in that case parent must be non-null.
   */
  @NonNull
  public static FragmentNotificationStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_notification_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationStreamBinding bind(@NonNull View rootView) {
    // A null root fails here with the message rootView; a non-null root that is not a RecyclerView
    // fails at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentNotificationStreamBinding((RecyclerView) rootView);
  }
}
