/*
 * Binds the fragment_weather_selection layout, a SwipeRefreshLayout root that contains a
 * RecyclerView. bind looks up only the list. The refreshLayout field is the root itself, so
 * refreshLayout and getRoot() return the same object.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentWeatherSelectionBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView conditionsList;

  /**
   * Same instance as rootView, filled by a cast rather than an id lookup.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private FragmentWeatherSelectionBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView conditionsList, @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.conditionsList = conditionsList;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWeatherSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWeatherSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for the root's LayoutParams; attaching happens below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_weather_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The list is checked before the root is cast, so a missing conditions_list is reported even
   * when the root would also fail the cast.
   */
  @NonNull
  public static FragmentWeatherSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.conditions_list;
      RecyclerView conditionsList = rootView.findViewById(id);
      if (conditionsList == null) {
        break missingId;
      }

      // Cast without a type check; a root of another type raises ClassCastException.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      return new FragmentWeatherSelectionBinding((SwipeRefreshLayout) rootView, conditionsList,
          refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
