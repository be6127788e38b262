/*
 * Binds two text views of a layout that is inflated straight into a caller-supplied parent, so the
 * parent itself becomes the binding's root instead of a new view. bind looks up description and
 * then title, and throws with the resource name of the first one missing.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ViewOnboardingLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  private ViewOnboardingLayoutBinding(@NonNull View rootView, @NonNull TextView description,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOnboardingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because the inflated views have nowhere else to go. A null fails fast
    // with the message "parent" instead of failing inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root adds the inflated views to parent, which is
    // why the next line binds against parent.
    inflater.inflate(R.layout.view_onboarding_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewOnboardingLayoutBinding bind(@NonNull View rootView) {
    // Each missing view leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // No cast is made, because the root is kept as a plain View. Any container type that holds
      // both ids is accepted.
      return new ViewOnboardingLayoutBinding(rootView, description, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
