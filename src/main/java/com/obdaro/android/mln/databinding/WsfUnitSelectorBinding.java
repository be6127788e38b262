/*
 * Wraps the views of the wsf_unit_selector layout: inflate builds the view tree and hands it to
 * bind, which looks up three required TextViews by ID and returns a binding holding them and the
 * root ConstraintLayout. bind throws a NullPointerException naming the first ID it cannot find, so
 * a caller gets either every field filled or no binding at all.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class WsfUnitSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final TextView buttonAddLocation;

  @NonNull
  public final TextView buttonCelsius;

  @NonNull
  public final TextView buttonFahrenheit;

  /**
   * Holds the same ConstraintLayout as rootView_, which getRoot returns; bind sets both from the
   * one root view.
   */
  @NonNull
  public final ConstraintLayout rootView;

  private WsfUnitSelectorBinding(@NonNull ConstraintLayout rootView_,
      @NonNull TextView buttonAddLocation, @NonNull TextView buttonCelsius,
      @NonNull TextView buttonFahrenheit, @NonNull ConstraintLayout rootView) {
    this.rootView_ = rootView_;
    this.buttonAddLocation = buttonAddLocation;
    this.buttonCelsius = buttonCelsius;
    this.buttonFahrenheit = buttonFahrenheit;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static WsfUnitSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WsfUnitSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout params; attaching is
    // done below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.wsf_unit_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WsfUnitSelectorBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out of this block leaves id naming the view
    // that was missing, for the message below.
    missingId: {
      id = R.id.button_add_location;
      TextView buttonAddLocation = rootView.findViewById(id);
      if (buttonAddLocation == null) {
        break missingId;
      }

      id = R.id.button_celsius;
      TextView buttonCelsius = rootView.findViewById(id);
      if (buttonCelsius == null) {
        break missingId;
      }

      id = R.id.button_fahrenheit;
      TextView buttonFahrenheit = rootView.findViewById(id);
      if (buttonFahrenheit == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new WsfUnitSelectorBinding((ConstraintLayout) rootView, buttonAddLocation,
          buttonCelsius, buttonFahrenheit, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
