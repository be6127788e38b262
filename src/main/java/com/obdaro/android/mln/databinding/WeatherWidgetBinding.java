/*
 * Holds the eleven child views of the weather_widget layout, whose root is a CardView. The
 * children include a nested ConstraintLayout and a WeatherForecastView. inflate builds the layout
 * and passes the root to bind. bind resolves each child by ID in field order and constructs the
 * holder only when all eleven are found. The first ID not found is turned into its resource name
 * and thrown as a NullPointerException, so callers never see a binding with null fields. getRoot
 * returns the CardView for adding to a hierarchy.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.weather.homescreen.WeatherForecastView;

public final class WeatherWidgetBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView changeLocation;

  @NonNull
  public final ImageView conditionIcon;

  @NonNull
  public final TextView currentConditionText;

  @NonNull
  public final View currentDivider;

  @NonNull
  public final TextView currentTemp;

  /**
   * A WeatherForecastView is treated like any other child here: it is found by ID and cast to that
   * type.
   */
  @NonNull
  public final WeatherForecastView forecasts;

  @NonNull
  public final TextView locationName;

  @NonNull
  public final TextView rightNow;

  @NonNull
  public final ImageView spinnerImage;

  @NonNull
  public final View titleDivider;

  /**
   * Unlike the ConstraintLayout roots of other bindings, this ConstraintLayout sits inside the
   * CardView root and is found by ID, so it can be the missing view.
   */
  @NonNull
  public final ConstraintLayout weatherWidget;

  private WeatherWidgetBinding(@NonNull CardView rootView, @NonNull TextView changeLocation,
      @NonNull ImageView conditionIcon, @NonNull TextView currentConditionText,
      @NonNull View currentDivider, @NonNull TextView currentTemp,
      @NonNull WeatherForecastView forecasts, @NonNull TextView locationName,
      @NonNull TextView rightNow, @NonNull ImageView spinnerImage, @NonNull View titleDivider,
      @NonNull ConstraintLayout weatherWidget) {
    this.rootView = rootView;
    this.changeLocation = changeLocation;
    this.conditionIcon = conditionIcon;
    this.currentConditionText = currentConditionText;
    this.currentDivider = currentDivider;
    this.currentTemp = currentTemp;
    this.forecasts = forecasts;
    this.locationName = locationName;
    this.rightNow = rightNow;
    this.spinnerImage = spinnerImage;
    this.titleDivider = titleDivider;
    this.weatherWidget = weatherWidget;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, leaving the root without
    // container-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so LayoutParams come from parent when given. A true
    // attachToParent then needs that parent to be non-null for addView.
    View root = inflater.inflate(R.layout.weather_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherWidgetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before searching, so on a break id names exactly the failed view.
    // For example, if current_temp and forecasts were both absent, current_temp would be reported.
    missingId: {
      id = R.id.change_location;
      TextView changeLocation = rootView.findViewById(id);
      if (changeLocation == null) {
        break missingId;
      }

      id = R.id.condition_icon;
      ImageView conditionIcon = rootView.findViewById(id);
      if (conditionIcon == null) {
        break missingId;
      }

      id = R.id.current_condition_text;
      TextView currentConditionText = rootView.findViewById(id);
      if (currentConditionText == null) {
        break missingId;
      }

      id = R.id.current_divider;
      View currentDivider = rootView.findViewById(id);
      if (currentDivider == null) {
        break missingId;
      }

      id = R.id.current_temp;
      TextView currentTemp = rootView.findViewById(id);
      if (currentTemp == null) {
        break missingId;
      }

      id = R.id.forecasts;
      // The generic findViewById casts to WeatherForecastView on assignment. A view with this ID
      // of another class throws ClassCastException instead of reaching the missing-ID path.
      WeatherForecastView forecasts = rootView.findViewById(id);
      if (forecasts == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = rootView.findViewById(id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.right_now;
      TextView rightNow = rootView.findViewById(id);
      if (rightNow == null) {
        break missingId;
      }

      id = R.id.spinner_image;
      ImageView spinnerImage = rootView.findViewById(id);
      if (spinnerImage == null) {
        break missingId;
      }

      id = R.id.title_divider;
      View titleDivider = rootView.findViewById(id);
      if (titleDivider == null) {
        break missingId;
      }

      id = R.id.weather_widget;
      // findViewById also tests the view it is called on, so the lookup succeeds whether the
      // weather_widget ID sits on a child or on the CardView root. In the latter case the cast to
      // ConstraintLayout would fail, since a CardView is a FrameLayout.
      ConstraintLayout weatherWidget = rootView.findViewById(id);
      if (weatherWidget == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a non-CardView root surfaces as
      // ClassCastException only when no ID is missing.
      return new WeatherWidgetBinding((CardView) rootView, changeLocation, conditionIcon,
          currentConditionText, currentDivider, currentTemp, forecasts, locationName, rightNow,
          spinnerImage, titleDivider, weatherWidget);
    }
    // The message ends with the resource name, for example one ending in id/spinner_image when the
    // spinner image is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
