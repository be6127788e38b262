/*
 * Binds a single dropdown row laid out in a ConstraintLayout, with an icon view and a name text.
 * Inflation always happens detached and is attached only on request; both paths finish in bind,
 * which requires both IDs and reports the first one missing.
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

public final class DropdownItem1lineEndImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemName;

  private DropdownItem1lineEndImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView itemIcon, @NonNull TextView itemName) {
    this.rootView = rootView;
    this.itemIcon = itemIcon;
    this.itemName = itemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DropdownItem1lineEndImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since parent.addView is called directly.
   */
  @NonNull
  public static DropdownItem1lineEndImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dropdown_item_1line_end_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * item_icon is checked before item_name, so if both are absent the message names item_icon.
   */
  @NonNull
  public static DropdownItem1lineEndImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item_icon;
      ImageView itemIcon = rootView.findViewById(id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = rootView.findViewById(id);
      if (itemName == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens last, so a wrong root type shows up only after both IDs
      // are found.
      return new DropdownItem1lineEndImageBinding((ConstraintLayout) rootView, itemIcon, itemName);
    }
    // Reached only through a break, with id still set to the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
