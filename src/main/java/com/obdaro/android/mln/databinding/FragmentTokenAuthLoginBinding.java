/*
 * Binds the token-auth login layout, a lone WebView that serves as both root and
 * paywallLoginWebview. inflate loads the layout and calls bind, which does no child lookup: it
 * rejects a null root and casts it, so the two fields refer to one object.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentTokenAuthLoginBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView paywallLoginWebview;

  private FragmentTokenAuthLoginBinding(@NonNull WebView rootView,
      @NonNull WebView paywallLoginWebview) {
    this.rootView = rootView;
    this.paywallLoginWebview = paywallLoginWebview;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTokenAuthLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTokenAuthLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_token_auth_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTokenAuthLoginBinding bind(@NonNull View rootView) {
    // Null is rejected here with the message rootView, because casting null would succeed and
    // leave both fields null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another class throws ClassCastException before the constructor runs.
    WebView paywallLoginWebview = (WebView) rootView;

    return new FragmentTokenAuthLoginBinding((WebView) rootView, paywallLoginWebview);
  }
}
