/*
 * Binds the fragment_barons_weather layout, whose ConstraintLayout root must contain a
 * WeatherMapView with id radar_view, and exposes that map as a typed field. Both inflate overloads
 * lead into bind, which checks that the map exists before building the object.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.baronservices.velocityweather.Map.WeatherMapView;
import com.obdaro.android.mln.R;

public final class FragmentBaronsWeatherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WeatherMapView radarView;

  private FragmentBaronsWeatherBinding(@NonNull ConstraintLayout rootView,
      @NonNull WeatherMapView radarView) {
    this.rootView = rootView;
    this.radarView = radarView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaronsWeatherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaronsWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so attachToParent set to true with a null parent
    // throws NullPointerException at addView, not inside the inflater.
    View root = inflater.inflate(R.layout.fragment_barons_weather, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaronsWeatherBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only one view is required, so any failed lookup is reported as radar_view by the code
      // after this block.
      id = R.id.radar_view;
      WeatherMapView radarView = rootView.findViewById(id);
      if (radarView == null) {
        break missingId;
      }

      return new FragmentBaronsWeatherBinding((ConstraintLayout) rootView, radarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
