/*
 * Wraps the article ad frame layout, whose only exposed view is its FrameLayout root; bind looks
 * up no children and simply casts the root after an explicit null check.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ArticleAdFrameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ArticleAdFrameBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleAdFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleAdFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.article_ad_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleAdFrameBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast and be stored, leaving the binding with a
    // null root; here it fails at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ArticleAdFrameBinding((FrameLayout) rootView);
  }
}
