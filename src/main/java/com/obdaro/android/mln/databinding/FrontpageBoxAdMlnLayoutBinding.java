/*
 * Binds the frontpage_box_ad_mln_layout layout, a CardView root with an ImageView, an
 * AspectFrameLayout and a title TextView. bind checks the three ids in that order and builds the
 * binding only when all are present. Unlike the dfp ad layouts, it holds no Google Mobile Ads
 * views.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.AspectFrameLayout;

public final class FrontpageBoxAdMlnLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView adImage;

  @NonNull
  public final AspectFrameLayout aspectFrame;

  @NonNull
  public final TextView title;

  private FrontpageBoxAdMlnLayoutBinding(@NonNull CardView rootView, @NonNull ImageView adImage,
      @NonNull AspectFrameLayout aspectFrame, @NonNull TextView title) {
    this.rootView = rootView;
    this.adImage = adImage;
    this.aspectFrame = aspectFrame;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrontpageBoxAdMlnLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrontpageBoxAdMlnLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams only; attaching is a separate step below.
    View root = inflater.inflate(R.layout.frontpage_box_ad_mln_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If, say, ad_image exists but aspect_frame does not, the second check breaks out and the
   * message names aspect_frame; title is then never looked up.
   */
  @NonNull
  public static FrontpageBoxAdMlnLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ad_image;
      ImageView adImage = rootView.findViewById(id);
      if (adImage == null) {
        break missingId;
      }

      id = R.id.aspect_frame;
      AspectFrameLayout aspectFrame = rootView.findViewById(id);
      if (aspectFrame == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to CardView only after the three lookups succeed.
      return new FrontpageBoxAdMlnLayoutBinding((CardView) rootView, adImage, aspectFrame, title);
    }
    // Reached only through a break, when id holds the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
