/*
 * Binds the tester login layout: a FrameLayout root, a loading title TextView and a nested login
 * section wrapped in its own LoginLayoutBinding. bind looks each child up by ID in a fixed order
 * inside a labelled block. The first lookup that returns null jumps out, and the ID left in id
 * names the missing view in the thrown exception.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ActivityTesterLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the root view itself, not to a child.
   */
  @NonNull
  public final FrameLayout activityRoot;

  @NonNull
  public final TextView loadingTitle;

  @NonNull
  public final LoginLayoutBinding loginRoot;

  private ActivityTesterLoginBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityRoot, @NonNull TextView loadingTitle,
      @NonNull LoginLayoutBinding loginRoot) {
    this.rootView = rootView;
    this.activityRoot = activityRoot;
    this.loadingTitle = loadingTitle;
    this.loginRoot = loginRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTesterLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTesterLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_tester_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTesterLoginBinding bind(@NonNull View rootView) {
    int id;
    // Example: if loading_title is present but login_root is not, id still holds R.id.login_root
    // at the break, so the message ends with a name of the form package:id/login_root.
    missingId: {
      FrameLayout activityRoot = (FrameLayout) rootView;

      id = R.id.loading_title;
      TextView loadingTitle = rootView.findViewById(id);
      if (loadingTitle == null) {
        break missingId;
      }

      id = R.id.login_root;
      View loginRoot = rootView.findViewById(id);
      if (loginRoot == null) {
        break missingId;
      }
      // The found subview is handed to LoginLayoutBinding.bind, and the result is stored as the
      // nested loginRoot binding.
      LoginLayoutBinding binding_loginRoot = LoginLayoutBinding.bind(loginRoot);

      return new ActivityTesterLoginBinding((FrameLayout) rootView, activityRoot, loadingTitle,
          binding_loginRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
