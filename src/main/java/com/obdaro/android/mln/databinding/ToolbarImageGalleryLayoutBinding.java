/*
 * Holds typed references to the toolbar_image_gallery_layout views: one field per required child,
 * plus the AppBarLayout root. Either inflate overload builds the tree and passes its root to bind.
 * bind checks Title, toolbar and toolbar_frame in that order and returns the holder only when all
 * three are found; otherwise it throws a NullPointerException.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ToolbarImageGalleryLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final TextView Title;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarFrame;

  private ToolbarImageGalleryLayoutBinding(@NonNull AppBarLayout rootView,
      @NonNull TextView Title, @NonNull AppBarLayout appbar, @NonNull Toolbar toolbar,
      @NonNull FrameLayout toolbarFrame) {
    this.rootView = rootView;
    this.Title = Title;
    this.appbar = appbar;
    this.toolbar = toolbar;
    this.toolbarFrame = toolbarFrame;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarImageGalleryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarImageGalleryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only supplies layout params, because attaching is a separate step. With
    // attachToParent true the parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.toolbar_image_gallery_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarImageGalleryLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id._title;
      TextView Title = rootView.findViewById(id);
      if (Title == null) {
        break missingId;
      }

      // No lookup is needed, since the root is the app bar; a root of another type throws
      // ClassCastException here and never reaches the missing-view message.
      AppBarLayout appbar = (AppBarLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_frame;
      FrameLayout toolbarFrame = rootView.findViewById(id);
      if (toolbarFrame == null) {
        break missingId;
      }

      return new ToolbarImageGalleryLayoutBinding((AppBarLayout) rootView, Title, appbar, toolbar,
          toolbarFrame);
    }
    // Lookups stop at the first null. If both toolbar and toolbar_frame are absent, only the
    // toolbar id is named in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
