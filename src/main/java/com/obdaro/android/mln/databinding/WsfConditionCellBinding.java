/*
 * Holds the ten child views of the wsf_condition_cell layout, whose root is a CardView. inflate
 * creates the layout, optionally adds it to a parent, and passes the root to bind. bind looks each
 * child up by ID in field order and builds the holder only when all ten are present. On the first
 * absent ID it throws a NullPointerException with that ID's resource name. Every field is non-null
 * in any instance, and getRoot returns the CardView.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class WsfConditionCellBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView bell;

  @NonNull
  public final ImageView conditionIcon;

  @NonNull
  public final TextView conditionName;

  @NonNull
  public final TextView currentLocationTextView;

  /**
   * A ConstraintLayout Barrier, a layout helper with no drawn content, held so its constraints can
   * be read or changed.
   */
  @NonNull
  public final Barrier footerBarier;

  @NonNull
  public final TextView locationName;

  @NonNull
  public final View seperator;

  /**
   * A ConstraintLayout inside the CardView root, found by ID like the other children rather than
   * being the root itself.
   */
  @NonNull
  public final ConstraintLayout swipeFrame;

  @NonNull
  public final TextView temperature;

  @NonNull
  public final TextView weatherTime;

  private WsfConditionCellBinding(@NonNull CardView rootView, @NonNull ImageView bell,
      @NonNull ImageView conditionIcon, @NonNull TextView conditionName,
      @NonNull TextView currentLocationTextView, @NonNull Barrier footerBarier,
      @NonNull TextView locationName, @NonNull View seperator,
      @NonNull ConstraintLayout swipeFrame, @NonNull TextView temperature,
      @NonNull TextView weatherTime) {
    this.rootView = rootView;
    this.bell = bell;
    this.conditionIcon = conditionIcon;
    this.conditionName = conditionName;
    this.currentLocationTextView = currentLocationTextView;
    this.footerBarier = footerBarier;
    this.locationName = locationName;
    this.seperator = seperator;
    this.swipeFrame = swipeFrame;
    this.temperature = temperature;
    this.weatherTime = weatherTime;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WsfConditionCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WsfConditionCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; with attachToParent true, the addView below adds the root and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.wsf_condition_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WsfConditionCellBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump to the error path with id still set. With both
    // bell and weather_time absent, bell is reported, because it is checked first.
    missingId: {
      id = R.id.bell;
      // findViewById searches the root and its descendants. A view with this ID but another class
      // throws ClassCastException at this assignment, not the missing-ID error.
      ImageView bell = rootView.findViewById(id);
      if (bell == null) {
        break missingId;
      }

      id = R.id.condition_icon;
      ImageView conditionIcon = rootView.findViewById(id);
      if (conditionIcon == null) {
        break missingId;
      }

      id = R.id.condition_name;
      TextView conditionName = rootView.findViewById(id);
      if (conditionName == null) {
        break missingId;
      }

      id = R.id.current_location_text_view;
      TextView currentLocationTextView = rootView.findViewById(id);
      if (currentLocationTextView == null) {
        break missingId;
      }

      id = R.id.footer_barier;
      Barrier footerBarier = rootView.findViewById(id);
      if (footerBarier == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = rootView.findViewById(id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.seperator;
      View seperator = rootView.findViewById(id);
      if (seperator == null) {
        break missingId;
      }

      id = R.id.swipe_frame;
      // The cast to ConstraintLayout happens on assignment, so a view of another class under
      // swipe_frame throws ClassCastException here.
      ConstraintLayout swipeFrame = rootView.findViewById(id);
      if (swipeFrame == null) {
        break missingId;
      }

      id = R.id.temperature;
      TextView temperature = rootView.findViewById(id);
      if (temperature == null) {
        break missingId;
      }

      id = R.id.weather_time;
      TextView weatherTime = rootView.findViewById(id);
      if (weatherTime == null) {
        break missingId;
      }

      // The CardView cast runs only after all ten lookups succeed, so a wrong root type is seen
      // only when no ID is missing.
      return new WsfConditionCellBinding((CardView) rootView, bell, conditionIcon, conditionName,
          currentLocationTextView, footerBarier, locationName, seperator, swipeFrame, temperature,
          weatherTime);
    }
    // getResourceName returns the package:type/entry form, so the text ends in something like
    // id/temperature when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
