/*
 * Binds the radar layout: a ConstraintLayout root with a nested controls layout, a legend image
 * with its backing and spacer, a WSIMapView and a timestamp text. bind looks each child up in
 * order and, for the controls, delegates to ViewRadarControlsBinding.bind so the nested views are
 * reached through their own binding object. Any missing id ends the search with a
 * NullPointerException naming it.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.wsi.mapsdk.map.WSIMapView;

public final class FragmentTwcRadarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a raw view; its own fields give access to the controls' children.
   */
  @NonNull
  public final ViewRadarControlsBinding controls;

  @NonNull
  public final ImageView legend;

  @NonNull
  public final View legendBacking;

  @NonNull
  public final Space legendSpacer;

  @NonNull
  public final WSIMapView mapView;

  @NonNull
  public final TextView timestamp;

  private FragmentTwcRadarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewRadarControlsBinding controls, @NonNull ImageView legend,
      @NonNull View legendBacking, @NonNull Space legendSpacer, @NonNull WSIMapView mapView,
      @NonNull TextView timestamp) {
    this.rootView = rootView;
    this.controls = controls;
    this.legend = legend;
    this.legendBacking = legendBacking;
    this.legendSpacer = legendSpacer;
    this.mapView = mapView;
    this.timestamp = timestamp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTwcRadarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTwcRadarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_twc_radar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTwcRadarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.controls;
      // Fetched as a plain View because only its presence is checked here; the nested binding
      // below is built on it.
      View controls = rootView.findViewById(id);
      if (controls == null) {
        break missingId;
      }
      // Runs before the legend lookups, so anything thrown inside the nested bind propagates
      // unchanged and stops this method before the remaining ids are checked, bypassing the
      // missingId path.
      ViewRadarControlsBinding binding_controls = ViewRadarControlsBinding.bind(controls);

      id = R.id.legend;
      ImageView legend = rootView.findViewById(id);
      if (legend == null) {
        break missingId;
      }

      id = R.id.legend_backing;
      View legendBacking = rootView.findViewById(id);
      if (legendBacking == null) {
        break missingId;
      }

      id = R.id.legend_spacer;
      Space legendSpacer = rootView.findViewById(id);
      if (legendSpacer == null) {
        break missingId;
      }

      // The view under mapView must be a WSIMapView; a view of another type with that id would be
      // found but fail the assignment with ClassCastException.
      id = R.id.mapView;
      WSIMapView mapView = rootView.findViewById(id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.timestamp;
      TextView timestamp = rootView.findViewById(id);
      if (timestamp == null) {
        break missingId;
      }

      return new FragmentTwcRadarBinding((ConstraintLayout) rootView, binding_controls, legend,
          legendBacking, legendSpacer, mapView, timestamp);
    }
    // For example, a layout without the timestamp view yields a message ending in id/timestamp.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
