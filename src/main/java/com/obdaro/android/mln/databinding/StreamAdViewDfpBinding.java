/*
 * Holds typed, non-null references to the views of the stream_ad_view_dfp layout: a CardView root
 * containing a UnifiedNativeAdView, media view, call-to-action, barrier, a nested text block and a
 * stream footer. Both inflate overloads create the card and pass it to bind. bind looks up each
 * required child by id in a fixed order and builds the binding only when every lookup succeeds.
 * The full_text child is bound in turn by StreamTextLayoutBinding.bind, so its title and
 * description are required too.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixrotor.android.mln.views.StreamFooterViewGroup;

public final class StreamAdViewDfpBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout adConstraint;

  @NonNull
  public final Barrier adMediaBarrier;

  @NonNull
  public final MediaView adMediaView;

  @NonNull
  public final TextView callToAction;

  @NonNull
  public final UnifiedNativeAdView dfpContentAdView;

  /**
   * This is a nested binding, not a view; its root is the view found under full_text.
   */
  @NonNull
  public final StreamTextLayoutBinding fullText;

  /**
   * This is the same object as the private rootView, exposed under the root card's own id.
   */
  @NonNull
  public final CardView rootCard;

  @NonNull
  public final StreamFooterViewGroup streamFooter;

  private StreamAdViewDfpBinding(@NonNull CardView rootView, @NonNull ConstraintLayout adConstraint,
      @NonNull Barrier adMediaBarrier, @NonNull MediaView adMediaView,
      @NonNull TextView callToAction, @NonNull UnifiedNativeAdView dfpContentAdView,
      @NonNull StreamTextLayoutBinding fullText, @NonNull CardView rootCard,
      @NonNull StreamFooterViewGroup streamFooter) {
    this.rootView = rootView;
    this.adConstraint = adConstraint;
    this.adMediaBarrier = adMediaBarrier;
    this.adMediaView = adMediaView;
    this.callToAction = callToAction;
    this.dfpContentAdView = dfpContentAdView;
    this.fullText = fullText;
    this.rootCard = rootCard;
    this.streamFooter = streamFooter;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamAdViewDfpBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, and the caller
    // must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamAdViewDfpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false while still giving the parent lets the parent supply layout params without
    // adding the view. The view is added below only on request, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.stream_ad_view_dfp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamAdViewDfpBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // Each failed lookup breaks out of this block with id left on the view that was null. For
    // example, if ad_constraint is found but ad_media_barrier is absent, id holds
    // R.id.ad_media_barrier and no later view is checked.
    missingId: {
      id = R.id.ad_constraint;
      ConstraintLayout adConstraint = rootView.findViewById(id);
      if (adConstraint == null) {
        break missingId;
      }

      id = R.id.ad_media_barrier;
      Barrier adMediaBarrier = rootView.findViewById(id);
      if (adMediaBarrier == null) {
        break missingId;
      }

      id = R.id.ad_media_view;
      MediaView adMediaView = rootView.findViewById(id);
      if (adMediaView == null) {
        break missingId;
      }

      id = R.id.call_to_action;
      TextView callToAction = rootView.findViewById(id);
      if (callToAction == null) {
        break missingId;
      }

      id = R.id.dfp_content_ad_view;
      UnifiedNativeAdView dfpContentAdView = rootView.findViewById(id);
      if (dfpContentAdView == null) {
        break missingId;
      }

      id = R.id.full_text;
      View fullText = rootView.findViewById(id);
      if (fullText == null) {
        break missingId;
      }
      // If the inner text layout lacks description or title, its own missing-view exception
      // propagates from here and names that inner id.
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      // A root that is not a CardView fails here with ClassCastException, before stream_footer is
      // looked up.
      CardView rootCard = (CardView) rootView;

      id = R.id.stream_footer;
      StreamFooterViewGroup streamFooter = rootView.findViewById(id);
      if (streamFooter == null) {
        break missingId;
      }

      return new StreamAdViewDfpBinding((CardView) rootView, adConstraint, adMediaBarrier,
          adMediaView, callToAction, dfpContentAdView, binding_fullText, rootCard, streamFooter);
    }
    // Resources.getResourceName returns the full package:type/entry name of the id whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
