/*
 * Binds five views of a ConstraintLayout-rooted layout: a SwitchCompat named deallyBop, a divider,
 * two text views, and frame, which is the root itself. Both inflate overloads hand the root to
 * bind. bind looks up four ids in order, casts the root for frame partway through, and throws a
 * NullPointerException naming the first id not found.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ViewSubscriptionViewholderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat deallyBop;

  @NonNull
  public final View divider;

  /**
   * This is the same reference as rootView. It is taken from the root, not looked up by id.
   */
  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final TextView optText;

  @NonNull
  public final TextView topicName;

  private ViewSubscriptionViewholderBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat deallyBop, @NonNull View divider, @NonNull ConstraintLayout frame,
      @NonNull TextView optText, @NonNull TextView topicName) {
    this.rootView = rootView;
    this.deallyBop = deallyBop;
    this.divider = divider;
    this.frame = frame;
    this.optText = optText;
    this.topicName = topicName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSubscriptionViewholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSubscriptionViewholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent contributes only layout parameters. The addView below
    // attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_subscription_viewholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSubscriptionViewholderBinding bind(@NonNull View rootView) {
    // Each missing view leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.deally_bop;
      SwitchCompat deallyBop = rootView.findViewById(id);
      if (deallyBop == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      // The root cast sits between the divider and opt_text lookups. A non-ConstraintLayout root
      // throws ClassCastException here, before opt_text and topic_name are checked.
      ConstraintLayout frame = (ConstraintLayout) rootView;

      id = R.id.opt_text;
      TextView optText = rootView.findViewById(id);
      if (optText == null) {
        break missingId;
      }

      id = R.id.topic_name;
      TextView topicName = rootView.findViewById(id);
      if (topicName == null) {
        break missingId;
      }

      // rootView and frame are given the same object.
      return new ViewSubscriptionViewholderBinding((ConstraintLayout) rootView, deallyBop, divider,
          frame, optText, topicName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
