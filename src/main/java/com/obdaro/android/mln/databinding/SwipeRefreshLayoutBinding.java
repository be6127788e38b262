/*
 * Binds the swipe_refresh_layout layout, whose root is a SwipeRefreshLayout containing an
 * EmptiableListContainer. The inflate overloads create the root and call bind, which needs only
 * the container. The root itself is also exposed as refreshLayout.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.streams.util.EmptiableListContainer;

public final class SwipeRefreshLayoutBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final EmptiableListContainer emptyListContainer;

  /**
   * This is the same object as rootView, exposed under the root's own id.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private SwipeRefreshLayoutBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull EmptiableListContainer emptyListContainer,
      @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.emptyListContainer = emptyListContainer;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwipeRefreshLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No container is passed, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwipeRefreshLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only resolves layout params; it must be non-null when attachToParent is true,
    // because the root is added to it below.
    View root = inflater.inflate(R.layout.swipe_refresh_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwipeRefreshLayoutBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    missingId: {
      // emptyListContainer is the only id checked, so a failed bind always names it.
      id = R.id.emptyListContainer;
      EmptiableListContainer emptyListContainer = rootView.findViewById(id);
      if (emptyListContainer == null) {
        break missingId;
      }

      // A root that is not a SwipeRefreshLayout throws ClassCastException here, after the
      // container lookup has already succeeded.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      return new SwipeRefreshLayoutBinding((SwipeRefreshLayout) rootView, emptyListContainer,
          refreshLayout);
    }
    // getResourceName gives the package:type/entry name of emptyListContainer for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
