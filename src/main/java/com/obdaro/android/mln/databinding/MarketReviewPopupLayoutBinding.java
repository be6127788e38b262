/*
 * Wraps the market_review_popup_layout tree, whose root is a LinearLayout, and exposes its two
 * buttons and its header image as fields. inflate creates the tree and delegates to bind; bind can
 * also be used on its own with a root inflated elsewhere. A binding is created only after cancel,
 * headerLogoImage and open_market have all been found.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class MarketReviewPopupLayoutBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, and getRoot returns it with that type, so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final ImageView headerLogoImage;

  @NonNull
  public final Button openMarket;

  private MarketReviewPopupLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button cancel,
      @NonNull ImageView headerLogoImage, @NonNull Button openMarket) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.headerLogoImage = headerLogoImage;
    this.openMarket = openMarket;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarketReviewPopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is created without a parent, so its own layout_ attributes are not applied until it
    // is added with explicit params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarketReviewPopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; attaching, if requested, happens through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.market_review_popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarketReviewPopupLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step overwrites id before calling findViewById, so when the labelled block is left
    // early, id names the view that was not found.
    missingId: {
      id = R.id.cancel;
      Button cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.headerLogoImage;
      ImageView headerLogoImage = rootView.findViewById(id);
      if (headerLogoImage == null) {
        break missingId;
      }

      id = R.id.open_market;
      Button openMarket = rootView.findViewById(id);
      if (openMarket == null) {
        break missingId;
      }

      // The cast assumes the root element is a LinearLayout. Any other root class throws
      // ClassCastException, and it does so only after all three lookups succeed.
      return new MarketReviewPopupLayoutBinding((LinearLayout) rootView, cancel, headerLogoImage,
          openMarket);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
