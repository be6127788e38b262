/*
 * Binds the five views of the login_layout layout to final fields: two TextInputLayout containers,
 * two TextInputEditText fields and a Button. Both inflate overloads inflate the tree detached,
 * optionally add it to parent, and hand the root to bind. bind resolves each view by ID and
 * returns a binding only when all five are present. The FrameLayout root is kept private and
 * exposed through getRoot.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LoginLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up on its own by enter_password; bind does not check that it sits inside
   * enterPasswordLayout.
   */
  @NonNull
  public final TextInputEditText enterPassword;

  @NonNull
  public final TextInputLayout enterPasswordLayout;

  /**
   * Like enterPassword, found independently of its layout field, so a layout that moves it
   * elsewhere still binds.
   */
  @NonNull
  public final TextInputEditText enterUsername;

  @NonNull
  public final TextInputLayout enterUsernameLayout;

  @NonNull
  public final Button submit;

  private LoginLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputEditText enterPassword, @NonNull TextInputLayout enterPasswordLayout,
      @NonNull TextInputEditText enterUsername, @NonNull TextInputLayout enterUsernameLayout,
      @NonNull Button submit) {
    this.rootView = rootView;
    this.enterPassword = enterPassword;
    this.enterPasswordLayout = enterPasswordLayout;
    this.enterUsername = enterUsername;
    this.enterUsernameLayout = enterUsernameLayout;
    this.submit = submit;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is neither attached nor given layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. With true, the inflater would return parent
    // instead of the layout root, and bind would then cast parent to FrameLayout.
    View root = inflater.inflate(R.layout.login_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is enter_password, enter_password_layout, enter_username,
    // enter_username_layout, submit. The first null breaks out with id still set to that view, so
    // only the earliest missing view is reported even when several are absent.
    missingId: {
      id = R.id.enter_password;
      TextInputEditText enterPassword = rootView.findViewById(id);
      if (enterPassword == null) {
        break missingId;
      }

      id = R.id.enter_password_layout;
      TextInputLayout enterPasswordLayout = rootView.findViewById(id);
      if (enterPasswordLayout == null) {
        break missingId;
      }

      id = R.id.enter_username;
      TextInputEditText enterUsername = rootView.findViewById(id);
      if (enterUsername == null) {
        break missingId;
      }

      id = R.id.enter_username_layout;
      TextInputLayout enterUsernameLayout = rootView.findViewById(id);
      if (enterUsernameLayout == null) {
        break missingId;
      }

      id = R.id.submit;
      Button submit = rootView.findViewById(id);
      if (submit == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null, which is what lets every public
      // field be @NonNull.
      return new LoginLayoutBinding((FrameLayout) rootView, enterPassword, enterPasswordLayout,
          enterUsername, enterUsernameLayout, submit);
    }
    // The thrown NullPointerException names the missing resource, for example one ending in
    // id/submit when only the button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
