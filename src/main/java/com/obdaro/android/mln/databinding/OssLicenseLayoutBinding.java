/*
 * Binds the oss_license_layout layout, a FrameLayout root containing a single WebView, so callers
 * can reach the web view without a lookup. inflate creates the tree and defers to bind, which
 * succeeds only if the webview ID is found.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class OssLicenseLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The only child bound, so webview is the only ID the missing-view error can name.
   */
  @NonNull
  public final WebView webview;

  private OssLicenseLayoutBinding(@NonNull FrameLayout rootView, @NonNull WebView webview) {
    this.rootView = rootView;
    this.webview = webview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OssLicenseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller adds getRoot to a container with its own layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OssLicenseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the FrameLayout root. With attachToParent true, parent must
    // be non-null for addView.
    View root = inflater.inflate(R.layout.oss_license_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OssLicenseLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findViewById also matches the root itself. Because the root is then cast to FrameLayout,
      // the WebView must be a descendant, not the root.
      id = R.id.webview;
      WebView webview = rootView.findViewById(id);
      if (webview == null) {
        break missingId;
      }

      return new OssLicenseLayoutBinding((FrameLayout) rootView, webview);
    }
    // Reached only when the webview lookup returned null; id is still webview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
