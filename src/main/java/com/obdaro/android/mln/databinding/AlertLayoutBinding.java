/*
 * Binds the alert card layout: a CardView root carrying a background image, an icon and a text
 * view. bind checks the three children in order within a labelled block, so a missing one makes it
 * throw a NullPointerException naming that view. appAlert and getRoot both return the same
 * CardView.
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
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class AlertLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView alertBackground;

  @NonNull
  public final ImageView alertIcon;

  @NonNull
  public final TextView alertText;

  /**
   * Same instance as rootView; bind casts the root once for each.
   */
  @NonNull
  public final CardView appAlert;

  private AlertLayoutBinding(@NonNull CardView rootView, @NonNull ImageView alertBackground,
      @NonNull ImageView alertIcon, @NonNull TextView alertText, @NonNull CardView appAlert) {
    this.rootView = rootView;
    this.alertBackground = alertBackground;
    this.alertIcon = alertIcon;
    this.alertText = alertText;
    this.appAlert = appAlert;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.alert_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so when a break occurs id holds the ID that failed; for
    // example, with alert_background and alert_icon present but alert_text absent, the exception
    // names alert_text and no binding is made.
    missingId: {
      id = R.id.alert_background;
      ImageView alertBackground = rootView.findViewById(id);
      if (alertBackground == null) {
        break missingId;
      }

      id = R.id.alert_icon;
      ImageView alertIcon = rootView.findViewById(id);
      if (alertIcon == null) {
        break missingId;
      }

      id = R.id.alert_text;
      TextView alertText = rootView.findViewById(id);
      if (alertText == null) {
        break missingId;
      }

      CardView appAlert = (CardView) rootView;

      return new AlertLayoutBinding((CardView) rootView, alertBackground, alertIcon, alertText, appAlert);
    }
    // getResourceName turns the numeric ID into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
