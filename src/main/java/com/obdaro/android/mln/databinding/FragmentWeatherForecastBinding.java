/*
 * Binds the fragment_weather_forecast layout: a FrameLayout root holding one WebView, which bind
 * finds by id. Inflating and binding follow the same two steps as the other layouts, and a missing
 * WebView is reported by its resource name.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentWeatherForecastBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  @SuppressWarnings("NullableProblems")
  public final WebView forecastWebview;

  private FragmentWeatherForecastBinding(@NonNull FrameLayout rootView,
      @NonNull WebView forecastWebview) {
    this.rootView = rootView;
    this.forecastWebview = forecastWebview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWeatherForecastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWeatherForecastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams for the root here; adding the view to parent is a separate
    // step below.
    View root = inflater.inflate(R.layout.fragment_weather_forecast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Does a single lookup; if forecast_webview is absent, the break skips construction and the
   * exception names that id.
   */
  @NonNull
  public static FragmentWeatherForecastBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.forecast_webview;
      WebView forecastWebview = rootView.findViewById(id);
      if (forecastWebview == null) {
        break missingId;
      }

      // The root is cast only after the WebView is found, so a root that is not a FrameLayout
      // fails with ClassCastException only when the child exists.
      return new FragmentWeatherForecastBinding((FrameLayout) rootView, forecastWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
