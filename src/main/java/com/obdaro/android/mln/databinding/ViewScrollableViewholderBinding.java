/*
 * Binds a ConstraintLayout-rooted layout holding a RecyclerView and two text views. The inflate
 * overloads build the tree and pass its root to bind. bind finds the three views by id in order
 * and constructs the binding only if none is missing. Otherwise it throws a NullPointerException
 * that names the absent id.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ViewScrollableViewholderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView additionalTopics;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView seeAll;

  private ViewScrollableViewholderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView additionalTopics, @NonNull RecyclerView recyclerView,
      @NonNull TextView seeAll) {
    this.rootView = rootView;
    this.additionalTopics = additionalTopics;
    this.recyclerView = recyclerView;
    this.seeAll = seeAll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewScrollableViewholderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewScrollableViewholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent supplies layout parameters only. Attaching is a separate addView step, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.view_scrollable_viewholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewScrollableViewholderBinding bind(@NonNull View rootView) {
    // Each missing view leaves the block with its id for the error message.
    int id;
    // Lookup order is additional_topics, recycler_view, then see_all. The first absent one in that
    // order is the one reported.
    missingId: {
      id = R.id.additional_topics;
      TextView additionalTopics = rootView.findViewById(id);
      if (additionalTopics == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.see_all;
      TextView seeAll = rootView.findViewById(id);
      if (seeAll == null) {
        break missingId;
      }

      // The root cast comes after all three lookups, so a non-ConstraintLayout root throws
      // ClassCastException, not the missing-view error.
      return new ViewScrollableViewholderBinding((ConstraintLayout) rootView, additionalTopics,
          recyclerView, seeAll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
