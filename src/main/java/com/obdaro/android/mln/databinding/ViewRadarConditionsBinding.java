/*
 * Binds five views of a layout that is inflated directly into a given parent: two images, two text
 * views and a divider. inflate attaches the layout's views to parent and then binds against
 * parent, so the binding's root is that container, not a fresh view. bind checks the views in
 * order and throws with the resource name of the first one it cannot find.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ViewRadarConditionsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView conditionIcon;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView locationName;

  @NonNull
  public final ImageView selectLocationIcon;

  @NonNull
  public final TextView temperature;

  private ViewRadarConditionsBinding(@NonNull View rootView, @NonNull ImageView conditionIcon,
      @NonNull View divider, @NonNull TextView locationName, @NonNull ImageView selectLocationIcon,
      @NonNull TextView temperature) {
    this.rootView = rootView;
    this.conditionIcon = conditionIcon;
    this.divider = divider;
    this.locationName = locationName;
    this.selectLocationIcon = selectLocationIcon;
    this.temperature = temperature;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRadarConditionsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front, since inflation here needs a container to receive the
    // views.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, inflate attaches the views into parent. parent is
    // then searched by bind.
    inflater.inflate(R.layout.view_radar_conditions, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewRadarConditionsBinding bind(@NonNull View rootView) {
    // Each missing view leaves the block with its id for the error message.
    int id;
    // The order of lookups decides which id is reported. For example, with divider and temperature
    // both absent, the message names divider.
    missingId: {
      id = R.id.condition_icon;
      ImageView conditionIcon = rootView.findViewById(id);
      if (conditionIcon == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = rootView.findViewById(id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.select_location_icon;
      ImageView selectLocationIcon = rootView.findViewById(id);
      if (selectLocationIcon == null) {
        break missingId;
      }

      id = R.id.temperature;
      TextView temperature = rootView.findViewById(id);
      if (temperature == null) {
        break missingId;
      }

      // rootView is stored uncast, so bind accepts any View that contains all five ids.
      return new ViewRadarConditionsBinding(rootView, conditionIcon, divider, locationName,
          selectLocationIcon, temperature);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
