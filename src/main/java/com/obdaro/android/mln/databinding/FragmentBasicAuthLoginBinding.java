/*
 * Binds the fragment_basic_auth_login layout: a ConstraintLayout root holding an icon, an assist
 * text, username and password fields, a login button, two outline views and a progress bar. The
 * inflate overloads build the tree and pass it to bind. bind looks up all eight views in a fixed
 * order and builds the object only when every one exists, so callers can use each field without a
 * null check.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentBasicAuthLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView assistText;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final View outline;

  @NonNull
  public final View outlineDivider;

  @NonNull
  public final EditText password;

  /**
   * A ContentLoadingProgressBar applies a minimum delay before showing and a minimum display time
   * before hiding. Its visible state can therefore trail calls to show and hide.
   */
  @NonNull
  public final ContentLoadingProgressBar progress;

  @NonNull
  public final EditText username;

  private FragmentBasicAuthLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView appIcon, @NonNull TextView assistText, @NonNull Button loginButton,
      @NonNull View outline, @NonNull View outlineDivider, @NonNull EditText password,
      @NonNull ContentLoadingProgressBar progress, @NonNull EditText username) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.assistText = assistText;
    this.loginButton = loginButton;
    this.outline = outline;
    this.outlineDivider = outlineDivider;
    this.password = password;
    this.progress = progress;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBasicAuthLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBasicAuthLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the root is sized by the parent's layout parameters but not added
    // to it. With true, addView attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_basic_auth_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBasicAuthLoginBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order of the constructor parameters, and id always holds the id just
    // searched. The first null result therefore decides the name in the exception: a layout
    // lacking both password and username reports password.
    missingId: {
      id = R.id.app_icon;
      ImageView appIcon = rootView.findViewById(id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.assist_text;
      TextView assistText = rootView.findViewById(id);
      if (assistText == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.outline;
      View outline = rootView.findViewById(id);
      if (outline == null) {
        break missingId;
      }

      id = R.id.outline_divider;
      View outlineDivider = rootView.findViewById(id);
      if (outlineDivider == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.progress;
      ContentLoadingProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a ConstraintLayout.
      return new FragmentBasicAuthLoginBinding((ConstraintLayout) rootView, appIcon, assistText,
          loginButton, outline, outlineDivider, password, progress, username);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
