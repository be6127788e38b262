/*
 * Gives typed access to the toolbar_video_stream_layout views: the AppBarLayout root, the Title
 * text view and the Toolbar. Callers either inflate a new tree, optionally adding it to a parent,
 * or bind an existing root. Both paths end in bind, which fails fast with a NullPointerException
 * when a required child is absent.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ToolbarVideoStreamLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final TextView Title;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Toolbar toolbar;

  private ToolbarVideoStreamLayoutBinding(@NonNull AppBarLayout rootView, @NonNull TextView Title,
      @NonNull AppBarLayout appbar, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.Title = Title;
    this.appbar = appbar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarVideoStreamLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarVideoStreamLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attaching false lets the inflater use the parent's layout params
    // without adding the view twice. The manual addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.toolbar_video_stream_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarVideoStreamLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id._title;
      TextView Title = rootView.findViewById(id);
      if (Title == null) {
        break missingId;
      }

      // appbar is the root cast in place, not a looked-up child, so it always equals getRoot(). A
      // non-AppBarLayout root throws ClassCastException here.
      AppBarLayout appbar = (AppBarLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ToolbarVideoStreamLayoutBinding((AppBarLayout) rootView, Title, appbar, toolbar);
    }
    // id holds whichever lookup broke out last, _title or toolbar, and its resource name becomes
    // part of the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
