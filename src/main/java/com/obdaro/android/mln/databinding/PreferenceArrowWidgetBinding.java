/*
 * Wraps the preference_arrow_widget layout, whose whole content is a single ImageView root with no
 * children to look up. inflate creates that view and bind only checks and casts it, so getRoot is
 * the only access point.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class PreferenceArrowWidgetBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private PreferenceArrowWidgetBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceArrowWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // The ImageView is created without a parent, so its layout_ attributes wait for explicit
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceArrowWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the image view is added to parent after inflation, so parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.preference_arrow_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceArrowWidgetBinding bind(@NonNull View rootView) {
    // With no ID lookups there is no missing-view path. The only checks are this null test and the
    // ImageView cast below, which throws ClassCastException for any other root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PreferenceArrowWidgetBinding((ImageView) rootView);
  }
}
