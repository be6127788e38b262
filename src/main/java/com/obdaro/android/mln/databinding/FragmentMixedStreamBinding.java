/*
 * Wraps the fragment_mixed_stream layout, whose root is a RecyclerView with no other bound views,
 * so getRoot is the only accessor. inflate builds the tree and passes it to bind.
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

public final class FragmentMixedStreamBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  private FragmentMixedStreamBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMixedStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMixedStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only supplies layout parameters. Attaching is done separately by addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_mixed_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMixedStreamBinding bind(@NonNull View rootView) {
    // Rejects null because the cast below would accept it and produce an object whose root is
    // null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentMixedStreamBinding((RecyclerView) rootView);
  }
}
