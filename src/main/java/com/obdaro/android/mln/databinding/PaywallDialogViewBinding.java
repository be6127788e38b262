/*
 * Binds the paywall_dialog_view layout. Unlike the other bindings in this package, its content is
 * inflated directly into a caller-supplied parent, and that parent becomes the binding root.
 * inflate therefore has a single overload that requires parent, and bind accepts any View without
 * casting it. All five children are resolved by ID and must be present.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class PaywallDialogViewBinding implements ViewBinding {
  /**
   * Declared as plain View because it is the container the content was inflated into; no cast is
   * applied.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView assistText;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView meterDescription;

  @NonNull
  public final TextView meterTitle;

  private PaywallDialogViewBinding(@NonNull View rootView, @NonNull Button actionButton,
      @NonNull TextView assistText, @NonNull View divider, @NonNull TextView meterDescription,
      @NonNull TextView meterTitle) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.assistText = assistText;
    this.divider = divider;
    this.meterDescription = meterDescription;
    this.meterTitle = meterTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PaywallDialogViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is mandatory here: the content is added to it and it becomes the root, so a null
    // parent is rejected before inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new content to parent and returns parent, which is why
    // the result is ignored and parent is what bind receives.
    inflater.inflate(R.layout.paywall_dialog_view, parent);
    // bind searches all of parent, so a view already in parent with one of these IDs may be found
    // before the newly inflated one.
    return bind(parent);
  }

  @NonNull
  public static PaywallDialogViewBinding bind(@NonNull View rootView) {
    int id;
    // Order is actionButton, assistText, divider, meterDescription, meterTitle. The first null
    // stops the search with id still naming it.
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

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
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

      // rootView is passed unchanged, so getRoot returns the parent given to inflate, or whatever
      // view was handed to bind.
      return new PaywallDialogViewBinding(rootView, actionButton, assistText, divider,
          meterDescription, meterTitle);
    }
    // Names the first of the five IDs that could not be found under the given root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
