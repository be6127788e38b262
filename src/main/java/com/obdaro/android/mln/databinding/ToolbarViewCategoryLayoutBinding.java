/*
 * Binds the toolbar_view_category_layout views: the AppBarLayout root, a Title text, a nav icon
 * image, a TabLayout, a Toolbar and a FrameLayout. inflate creates the tree and passes its root to
 * bind. bind resolves the five children in a fixed order and stores them in final fields, throwing
 * a NullPointerException with the resource name of the first child not found.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class ToolbarViewCategoryLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final TextView Title;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageView navIconView;

  @NonNull
  public final TabLayout navigationTabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarFrame;

  private ToolbarViewCategoryLayoutBinding(@NonNull AppBarLayout rootView,
      @NonNull TextView Title, @NonNull AppBarLayout appbar, @NonNull ImageView navIconView,
      @NonNull TabLayout navigationTabs, @NonNull Toolbar toolbar,
      @NonNull FrameLayout toolbarFrame) {
    this.rootView = rootView;
    this.Title = Title;
    this.appbar = appbar;
    this.navIconView = navIconView;
    this.navigationTabs = navigationTabs;
    this.toolbar = toolbar;
    this.toolbarFrame = toolbarFrame;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarViewCategoryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarViewCategoryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params during inflation. Attachment is done by the addView
    // below, which requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.toolbar_view_category_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarViewCategoryLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Title is checked before the root cast. A tree lacking _title therefore reports that id
      // even if its root is not an AppBarLayout, and the cast can only fail once Title has been
      // found.
      id = R.id._title;
      TextView Title = rootView.findViewById(id);
      if (Title == null) {
        break missingId;
      }

      // The root doubles as appbar, so appbar and getRoot() are one object.
      AppBarLayout appbar = (AppBarLayout) rootView;

      id = R.id.nav_icon_view;
      ImageView navIconView = rootView.findViewById(id);
      if (navIconView == null) {
        break missingId;
      }

      id = R.id.navigation_tabs;
      TabLayout navigationTabs = rootView.findViewById(id);
      if (navigationTabs == null) {
        break missingId;
      }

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

      return new ToolbarViewCategoryLayoutBinding((AppBarLayout) rootView, Title, appbar,
          navIconView, navigationTabs, toolbar, toolbarFrame);
    }
    // For example, a tree with Title, the nav icon and the tabs but no toolbar breaks at the
    // fourth lookup and names the toolbar id; toolbar_frame is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
