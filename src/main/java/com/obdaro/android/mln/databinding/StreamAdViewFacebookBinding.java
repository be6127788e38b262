/*
 * Holds typed, non-null references to the views of the stream_ad_view_facebook layout: a CardView
 * root wrapping a NativeAdLayout with text views, two com.facebook.ads MediaViews, an options
 * frame and a call-to-action. Either inflate overload creates the card and hands it to bind. bind
 * checks ten child ids in a fixed order, casts the root, and builds the binding only if none is
 * missing. Unlike the other stream ad cards here, this layout has no nested text binding and no
 * stream footer.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;

public final class StreamAdViewFacebookBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView adBody;

  @NonNull
  public final TextView adDescription;

  /**
   * adIcon and adMediaView are both com.facebook.ads MediaView instances, not the ads-formats
   * MediaView used by the dfp card.
   */
  @NonNull
  public final MediaView adIcon;

  @NonNull
  public final TextView adLink;

  @NonNull
  public final MediaView adMediaView;

  @NonNull
  public final FrameLayout adOptions;

  @NonNull
  public final TextView adTitle;

  @NonNull
  public final TextView callToAction;

  @NonNull
  public final NativeAdLayout fbNativeLayout;

  /**
   * This refers to the same object as rootView.
   */
  @NonNull
  public final CardView rootCard;

  @NonNull
  public final TextView sponsoredLabel;

  private StreamAdViewFacebookBinding(@NonNull CardView rootView, @NonNull TextView adBody,
      @NonNull TextView adDescription, @NonNull MediaView adIcon, @NonNull TextView adLink,
      @NonNull MediaView adMediaView, @NonNull FrameLayout adOptions, @NonNull TextView adTitle,
      @NonNull TextView callToAction, @NonNull NativeAdLayout fbNativeLayout,
      @NonNull CardView rootCard, @NonNull TextView sponsoredLabel) {
    this.rootView = rootView;
    this.adBody = adBody;
    this.adDescription = adDescription;
    this.adIcon = adIcon;
    this.adLink = adLink;
    this.adMediaView = adMediaView;
    this.adOptions = adOptions;
    this.adTitle = adTitle;
    this.callToAction = callToAction;
    this.fbNativeLayout = fbNativeLayout;
    this.rootCard = rootCard;
    this.sponsoredLabel = sponsoredLabel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamAdViewFacebookBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a container, so no parent layout params are applied to it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamAdViewFacebookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only to resolve layout params. Attaching happens below, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.stream_ad_view_facebook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamAdViewFacebookBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // The first null lookup breaks out of the block, leaving id on the view that failed. For
    // example, if everything through ad_options exists but ad_title does not, the error names
    // ad_title and the remaining three ids go unchecked.
    missingId: {
      id = R.id.ad_body;
      TextView adBody = rootView.findViewById(id);
      if (adBody == null) {
        break missingId;
      }

      id = R.id.ad_description;
      TextView adDescription = rootView.findViewById(id);
      if (adDescription == null) {
        break missingId;
      }

      id = R.id.ad_icon;
      MediaView adIcon = rootView.findViewById(id);
      if (adIcon == null) {
        break missingId;
      }

      id = R.id.ad_link;
      TextView adLink = rootView.findViewById(id);
      if (adLink == null) {
        break missingId;
      }

      id = R.id.ad_media_view;
      MediaView adMediaView = rootView.findViewById(id);
      if (adMediaView == null) {
        break missingId;
      }

      id = R.id.ad_options;
      FrameLayout adOptions = rootView.findViewById(id);
      if (adOptions == null) {
        break missingId;
      }

      id = R.id.ad_title;
      TextView adTitle = rootView.findViewById(id);
      if (adTitle == null) {
        break missingId;
      }

      id = R.id.call_to_action;
      TextView callToAction = rootView.findViewById(id);
      if (callToAction == null) {
        break missingId;
      }

      id = R.id.fb_native_layout;
      NativeAdLayout fbNativeLayout = rootView.findViewById(id);
      if (fbNativeLayout == null) {
        break missingId;
      }

      // The cast runs before sponsored_label is looked up, so a non-CardView root throws
      // ClassCastException even when that label is also missing.
      CardView rootCard = (CardView) rootView;

      id = R.id.sponsored_label;
      TextView sponsoredLabel = rootView.findViewById(id);
      if (sponsoredLabel == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as rootCard.
      return new StreamAdViewFacebookBinding((CardView) rootView, adBody, adDescription, adIcon,
          adLink, adMediaView, adOptions, adTitle, callToAction, fbNativeLayout, rootCard,
          sponsoredLabel);
    }
    // The message carries the full resource name of the id that was last assigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
