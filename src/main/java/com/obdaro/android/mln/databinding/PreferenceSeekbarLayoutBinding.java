/*
 * Binds the preference_seekbar_layout layout: a LinearLayout root with an icon inside an icon
 * frame, a SeekBar, and a TextView with the seekbar_value ID. inflate creates the tree and hands
 * it to bind, which finds the four children by ID and builds the binding only if all are present.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.internal.PreferenceImageView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class PreferenceSeekbarLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PreferenceImageView icon;

  /**
   * Resolved with the app's R.id.icon_frame, not the platform namespace that icon uses.
   */
  @NonNull
  public final LinearLayout iconFrame;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final TextView seekbarValue;

  private PreferenceSeekbarLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull PreferenceImageView icon, @NonNull LinearLayout iconFrame,
      @NonNull SeekBar seekbar, @NonNull TextView seekbarValue) {
    this.rootView = rootView;
    this.icon = icon;
    this.iconFrame = iconFrame;
    this.seekbar = seekbar;
    this.seekbarValue = seekbarValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceSeekbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceSeekbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the LinearLayout root. Attaching needs parent to be non-null.
    View root = inflater.inflate(R.layout.preference_seekbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceSeekbarLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup uses the android namespace. getResourceName below still resolves it,
    // yielding a name under android:id/ if the icon is missing.
    missingId: {
      id = android.R.id.icon;
      PreferenceImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_frame;
      LinearLayout iconFrame = rootView.findViewById(id);
      if (iconFrame == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = rootView.findViewById(id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.seekbar_value;
      TextView seekbarValue = rootView.findViewById(id);
      if (seekbarValue == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups pass; a root of another class
      // throws ClassCastException.
      return new PreferenceSeekbarLayoutBinding((LinearLayout) rootView, icon, iconFrame, seekbar,
          seekbarValue);
    }
    // Reports the first absent view in the order icon, icon_frame, seekbar, seekbar_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
