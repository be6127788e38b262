/*
 * Wraps the views of the paywall meter layout so callers reach its button, texts, spacers and
 * backing view through typed fields instead of repeated lookups. Both inflate overloads lead into
 * bind, which finds each required child by id in a fixed order and builds the instance only when
 * all seven are present. The first absent child stops the search, and the resource name of its id
 * goes into a NullPointerException.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentPaywallMeterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView assistText;

  @NonNull
  public final Space backingBottom;

  @NonNull
  public final Space backingTop;

  @NonNull
  public final View backingView;

  @NonNull
  public final TextView meterDescription;

  @NonNull
  public final TextView meterTitle;

  private FragmentPaywallMeterBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button actionButton, @NonNull TextView assistText, @NonNull Space backingBottom,
      @NonNull Space backingTop, @NonNull View backingView, @NonNull TextView meterDescription,
      @NonNull TextView meterTitle) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.assistText = assistText;
    this.backingBottom = backingBottom;
    this.backingTop = backingTop;
    this.backingView = backingView;
    this.meterDescription = meterDescription;
    this.meterTitle = meterTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaywallMeterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to inflate so the root receives layout params suited to it, but attach is
   * false so the add happens only here and only when asked; attachToParent true with a null parent
   * makes parent.addView throw NullPointerException.
   */
  @NonNull
  public static FragmentPaywallMeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_paywall_meter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaywallMeterBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that after a break it still names the child that
    // was not found.
    int id;
    // Breaking out of this labelled block is the only route to the failure code below; the return
    // inside it is reached only when every lookup succeeded.
    missingId: {
      id = R.id.actionButton;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.assistText;
      TextView assistText = rootView.findViewById(id);
      if (assistText == null) {
        break missingId;
      }

      id = R.id.backing_bottom;
      Space backingBottom = rootView.findViewById(id);
      if (backingBottom == null) {
        break missingId;
      }

      id = R.id.backing_top;
      Space backingTop = rootView.findViewById(id);
      if (backingTop == null) {
        break missingId;
      }

      id = R.id.backingView;
      View backingView = rootView.findViewById(id);
      if (backingView == null) {
        break missingId;
      }

      id = R.id.meterDescription;
      TextView meterDescription = rootView.findViewById(id);
      if (meterDescription == null) {
        break missingId;
      }

      id = R.id.meterTitle;
      TextView meterTitle = rootView.findViewById(id);
      if (meterTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a ConstraintLayout, even
      // when every child was found.
      return new FragmentPaywallMeterBinding((ConstraintLayout) rootView, actionButton, assistText,
          backingBottom, backingTop, backingView, meterDescription, meterTitle);
    }
    // getResourceName yields the full name, such as package:id/meterTitle when meterTitle is the
    // absent child, which points the message at the layout entry to repair.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
