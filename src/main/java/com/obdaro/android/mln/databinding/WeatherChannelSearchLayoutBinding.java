/*
 * Wraps the weather_channel_search_layout, whose root is itself a WeatherSearchCompleteView. bind
 * therefore does no child lookups, and the binding exposes only that root through getRoot. inflate
 * creates the view and optionally adds it to a parent before binding.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.weather.search.WeatherSearchCompleteView;

public final class WeatherChannelSearchLayoutBinding implements ViewBinding {
  @NonNull
  private final WeatherSearchCompleteView rootView;

  private WeatherChannelSearchLayoutBinding(@NonNull WeatherSearchCompleteView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public WeatherSearchCompleteView getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherChannelSearchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherChannelSearchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below; the parent here only shapes LayoutParams.
    View root = inflater.inflate(R.layout.weather_channel_search_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherChannelSearchLayoutBinding bind(@NonNull View rootView) {
    // There are no child IDs to verify, so a null root is the only case reported by name. A
    // non-null root of another type throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new WeatherChannelSearchLayoutBinding((WeatherSearchCompleteView) rootView);
  }
}
