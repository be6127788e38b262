/*
 * Ties a snackbar layout's root to its message and call-to-action text views. bind must be given
 * the inflated root; it finds both views by id and returns a binding only when both exist.
 */
package com.ixrotor.android.mln.views.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ixrotor.android.mln.views.R;

/**
 * Binding for floating_snackbar: a message and a call to action.
 */
public final class FloatingSnackbarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView callToAction;

  private FloatingSnackbarBinding(@NonNull View rootView, @NonNull TextView message,
      @NonNull TextView callToAction) {
    this.rootView = rootView;
    this.message = message;
    this.callToAction = callToAction;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingSnackbarBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so on failure it still names the view that was missing,
    // and that view's resource name goes into the exception.
    int id = R.id.message;
    TextView message = rootView.findViewById(id);
    if (message != null) {
      id = R.id.call_to_action;
      TextView callToAction = rootView.findViewById(id);
      if (callToAction != null) {
        return new FloatingSnackbarBinding(rootView, message, callToAction);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
