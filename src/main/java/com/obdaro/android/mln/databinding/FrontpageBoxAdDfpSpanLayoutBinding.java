/*
 * Binds the frontpage_box_ad_dfp_span_layout layout, a CardView root in which bind finds a Google
 * Mobile Ads UnifiedNativeAdView and MediaView, headline, body and title TextViews, a
 * call-to-action Button and an AspectFrameLayout. bind resolves these seven children by id in a
 * set order and creates the binding only when all are present; otherwise it throws, naming the
 * first id not found. The field names, types and lookup order match
 * FrontpageBoxAdDfpTileLayoutBinding, though the two classes share no type beyond ViewBinding.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixrotor.android.mln.views.AspectFrameLayout;

public final class FrontpageBoxAdDfpSpanLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MediaView adMediaView;

  @NonNull
  public final AspectFrameLayout aspectFrame;

  @NonNull
  public final TextView body;

  @NonNull
  public final Button ctaButton;

  @NonNull
  public final TextView headline;

  @NonNull
  public final TextView title;

  /**
   * Looked up by id like the other children, not taken from the root, so the root stays the
   * CardView.
   */
  @NonNull
  public final UnifiedNativeAdView unifiedNativeAdView;

  private FrontpageBoxAdDfpSpanLayoutBinding(@NonNull CardView rootView,
      @NonNull MediaView adMediaView, @NonNull AspectFrameLayout aspectFrame, @NonNull TextView body,
      @NonNull Button ctaButton, @NonNull TextView headline, @NonNull TextView title,
      @NonNull UnifiedNativeAdView unifiedNativeAdView) {
    this.rootView = rootView;
    this.adMediaView = adMediaView;
    this.aspectFrame = aspectFrame;
    this.body = body;
    this.ctaButton = ctaButton;
    this.headline = headline;
    this.title = title;
    this.unifiedNativeAdView = unifiedNativeAdView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrontpageBoxAdDfpSpanLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrontpageBoxAdDfpSpanLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching turns the card's layout_ attributes into
    // LayoutParams for that parent; addView then runs only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.frontpage_box_ad_dfp_span_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id tracks the current lookup, so the single exit below can name whichever of the seven views
   * was absent. For example, with ad_media_view present but aspect_frame missing, the message
   * names aspect_frame.
   */
  @NonNull
  public static FrontpageBoxAdDfpSpanLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ad_media_view;
      MediaView adMediaView = rootView.findViewById(id);
      if (adMediaView == null) {
        break missingId;
      }

      id = R.id.aspect_frame;
      AspectFrameLayout aspectFrame = rootView.findViewById(id);
      if (aspectFrame == null) {
        break missingId;
      }

      id = R.id.body;
      TextView body = rootView.findViewById(id);
      if (body == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      Button ctaButton = rootView.findViewById(id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.headline;
      TextView headline = rootView.findViewById(id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unifiedNativeAdView;
      UnifiedNativeAdView unifiedNativeAdView = rootView.findViewById(id);
      if (unifiedNativeAdView == null) {
        break missingId;
      }

      // The CardView cast comes last, after all seven lookups succeed; a root of another type then
      // fails with ClassCastException instead of the missing-id error.
      return new FrontpageBoxAdDfpSpanLayoutBinding((CardView) rootView, adMediaView, aspectFrame,
          body, ctaButton, headline, title, unifiedNativeAdView);
    }
    // Resolved only on failure, because the resource name is needed just for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
