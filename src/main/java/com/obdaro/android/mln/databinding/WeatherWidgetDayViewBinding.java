/*
 * Binds the weather_widget_day_view layout: a ConstraintLayout root holding a date text, a
 * temperature text and a weather icon. inflate creates the layout and passes the root to bind.
 * bind finds the three children by ID and reuses the root for dayViewRoot. It throws a
 * NullPointerException naming the first absent ID instead of returning a partial binding.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class WeatherWidgetDayViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateText;

  /**
   * This is the same object as rootView, exposed under its own name. It is never searched for, so
   * it cannot be the missing ID.
   */
  @NonNull
  public final ConstraintLayout dayViewRoot;

  @NonNull
  public final TextView tempText;

  @NonNull
  public final ImageView weatherIcon;

  private WeatherWidgetDayViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dateText, @NonNull ConstraintLayout dayViewRoot, @NonNull TextView tempText,
      @NonNull ImageView weatherIcon) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.dayViewRoot = dayViewRoot;
    this.tempText = tempText;
    this.weatherIcon = weatherIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherWidgetDayViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherWidgetDayViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; attaching happens through the addView call,
    // which needs a parent when attachToParent is true.
    View root = inflater.inflate(R.layout.weather_widget_day_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherWidgetDayViewBinding bind(@NonNull View rootView) {
    int id;
    // A break carries the failing ID out of the block to the error path, skipping construction.
    missingId: {
      id = R.id.date_text;
      TextView dateText = rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      // A cast rather than a lookup. If the root is not a ConstraintLayout, this throws
      // ClassCastException, but only after date_text has been found.
      ConstraintLayout dayViewRoot = (ConstraintLayout) rootView;

      id = R.id.temp_text;
      TextView tempText = rootView.findViewById(id);
      if (tempText == null) {
        break missingId;
      }

      id = R.id.weather_icon;
      ImageView weatherIcon = rootView.findViewById(id);
      if (weatherIcon == null) {
        break missingId;
      }

      // The root passes both as rootView and as dayViewRoot, so both fields refer to one view.
      return new WeatherWidgetDayViewBinding((ConstraintLayout) rootView, dateText, dayViewRoot,
          tempText, weatherIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
