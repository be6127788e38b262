/*
 * Binds the controls of a ConstraintLayout-rooted layout: two FloatingActionButtons, a ProgressBar
 * and a RadarConditionsView. Both inflate overloads produce the root and send it to bind. bind
 * looks up four views by id and reuses the root itself as radarControlRoot. Any missing id ends
 * the lookups with a NullPointerException naming that resource.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.weather.radar.conditions.RadarConditionsView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ViewRadarControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton actionButton;

  @NonNull
  public final ProgressBar animationProgress;

  @NonNull
  public final RadarConditionsView conditionsWidget;

  @NonNull
  public final FloatingActionButton layerButton;

  /**
   * This is the same object as rootView. bind assigns it from the root rather than searching for
   * it by id.
   */
  @NonNull
  public final ConstraintLayout radarControlRoot;

  private ViewRadarControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton actionButton, @NonNull ProgressBar animationProgress,
      @NonNull RadarConditionsView conditionsWidget, @NonNull FloatingActionButton layerButton,
      @NonNull ConstraintLayout radarControlRoot) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.animationProgress = animationProgress;
    this.conditionsWidget = conditionsWidget;
    this.layerButton = layerButton;
    this.radarControlRoot = radarControlRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRadarControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached and without a container, leaving it to the caller to place getRoot in a
    // tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRadarControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only lends layout parameters. Attaching happens through
    // addView when requested, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.view_radar_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRadarControlsBinding bind(@NonNull View rootView) {
    // Each missing view leaves the block with its id for the error message.
    int id;
    // Only four ids are searched. radarControlRoot needs no lookup, so it can never be the view
    // reported as missing.
    missingId: {
      id = R.id.action_button;
      FloatingActionButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.animation_progress;
      ProgressBar animationProgress = rootView.findViewById(id);
      if (animationProgress == null) {
        break missingId;
      }

      id = R.id.conditions_widget;
      RadarConditionsView conditionsWidget = rootView.findViewById(id);
      if (conditionsWidget == null) {
        break missingId;
      }

      id = R.id.layer_button;
      FloatingActionButton layerButton = rootView.findViewById(id);
      if (layerButton == null) {
        break missingId;
      }

      // Casts the root, after all four lookups have passed. If the root is not a ConstraintLayout,
      // this throws ClassCastException before the binding is built.
      ConstraintLayout radarControlRoot = (ConstraintLayout) rootView;

      // rootView and radarControlRoot receive the same reference, so getRoot() and
      // radarControlRoot are interchangeable.
      return new ViewRadarControlsBinding((ConstraintLayout) rootView, actionButton,
          animationProgress, conditionsWidget, layerButton, radarControlRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
