/*
 * Wraps the toolbar_layout view tree, whose AppBarLayout root holds a nav icon image, a TabLayout,
 * a Toolbar and a FrameLayout. inflate builds the tree and delegates to bind. bind resolves the
 * four children by id and builds the holder with final fields, or throws naming the first id that
 * is absent.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class ToolbarLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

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

  private ToolbarLayoutBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull ImageView navIconView, @NonNull TabLayout navigationTabs,
      @NonNull Toolbar toolbar, @NonNull FrameLayout toolbarFrame) {
    this.rootView = rootView;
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
  public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only to derive layout params, and addView attaches afterwards.
    // A true attachToParent with a null parent therefore ends in a NullPointerException.
    View root = inflater.inflate(R.layout.toolbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The cast runs before any lookup and uses no id, so a wrong root type surfaces as a
      // ClassCastException rather than the missing-view message. appbar ends up as the same object
      // as the private root.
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

      return new ToolbarLayoutBinding((AppBarLayout) rootView, appbar, navIconView, navigationTabs,
          toolbar, toolbarFrame);
    }
    // getResourceName turns the numeric id kept from the failed step into its package:type/name
    // form for the message. The lookup order above (nav icon, tabs, toolbar, frame) decides which
    // id is reported when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
