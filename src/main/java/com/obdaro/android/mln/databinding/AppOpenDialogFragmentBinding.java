/*
 * Binds the app-open dialog layout: a FrameLayout root that doubles as the ad background, an ad
 * card with its image, a header, a gesture hint with an arrow, a scrollable area, and
 * call-to-action and skip buttons. bind resolves the eight child views by ID in a fixed order and
 * throws a NullPointerException naming the first one it cannot find, so a partial binding is never
 * returned. inflate creates the tree from the dialog layout and passes it to bind.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class AppOpenDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView adImage;

  /**
   * Not a child lookup: bind assigns the cast root here, so this field and getRoot return the same
   * FrameLayout.
   */
  @NonNull
  public final FrameLayout adbckground;

  @NonNull
  public final CardView adlayout;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final Button ctaButton;

  @NonNull
  public final TextView gestureHint;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final RelativeLayout scrollableArea;

  @NonNull
  public final Button skipButton;

  private AppOpenDialogFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView adImage, @NonNull FrameLayout adbckground, @NonNull CardView adlayout,
      @NonNull ImageView arrow, @NonNull Button ctaButton, @NonNull TextView gestureHint,
      @NonNull TextView headerText, @NonNull RelativeLayout scrollableArea,
      @NonNull Button skipButton) {
    this.rootView = rootView;
    this.adImage = adImage;
    this.adbckground = adbckground;
    this.adlayout = adlayout;
    this.arrow = arrow;
    this.ctaButton = ctaButton;
    this.gestureHint = gestureHint;
    this.headerText = headerText;
    this.scrollableArea = scrollableArea;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppOpenDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, a null parent would fail at addView, so a parent is needed whenever
   * attaching.
   */
  @NonNull
  public static AppOpenDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_open_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppOpenDialogFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run adImage, adlayout, arrow, ctaButton, gestureHint, header_text, scrollable_area,
    // skipButton; if arrow were absent, id would still be R.id.arrow at the break and the later
    // five would never be searched.
    missingId: {
      id = R.id.adImage;
      ImageView adImage = rootView.findViewById(id);
      if (adImage == null) {
        break missingId;
      }

      // The root cast happens after the first lookup, so a root that is not a FrameLayout throws
      // ClassCastException only when adImage exists.
      FrameLayout adbckground = (FrameLayout) rootView;

      id = R.id.adlayout;
      CardView adlayout = rootView.findViewById(id);
      if (adlayout == null) {
        break missingId;
      }

      id = R.id.arrow;
      ImageView arrow = rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      Button ctaButton = rootView.findViewById(id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.gestureHint;
      TextView gestureHint = rootView.findViewById(id);
      if (gestureHint == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = rootView.findViewById(id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.scrollable_area;
      RelativeLayout scrollableArea = rootView.findViewById(id);
      if (scrollableArea == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = rootView.findViewById(id);
      if (skipButton == null) {
        break missingId;
      }

      return new AppOpenDialogFragmentBinding((FrameLayout) rootView, adImage, adbckground, adlayout,
          arrow, ctaButton, gestureHint, headerText, scrollableArea, skipButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
