/*
 * Holds typed, non-null references to the views of the stream_ad_view_mln layout: a CardView root
 * with a content image, call-to-action, nested text block and stream footer. The inflate overloads
 * create the card and call bind. bind resolves each required id in order, delegates the full_text
 * child to StreamTextLayoutBinding.bind, and throws naming the first id it cannot find.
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
import com.ixrotor.android.mln.views.StreamFooterViewGroup;

public final class StreamAdViewMlnBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView adContentImage;

  @NonNull
  public final TextView callToAction;

  /**
   * This is a nested binding whose own root is the view with id full_text.
   */
  @NonNull
  public final StreamTextLayoutBinding fullText;

  /**
   * This is the same object as rootView.
   */
  @NonNull
  public final CardView rootCard;

  @NonNull
  public final StreamFooterViewGroup streamFooter;

  private StreamAdViewMlnBinding(@NonNull CardView rootView, @NonNull ImageView adContentImage,
      @NonNull TextView callToAction, @NonNull StreamTextLayoutBinding fullText,
      @NonNull CardView rootCard, @NonNull StreamFooterViewGroup streamFooter) {
    this.rootView = rootView;
    this.adContentImage = adContentImage;
    this.callToAction = callToAction;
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
  public static StreamAdViewMlnBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no container layout params are applied to the inflated root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamAdViewMlnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. A true attachToParent needs a non-null parent,
    // because the view is added to it below.
    View root = inflater.inflate(R.layout.stream_ad_view_mln, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamAdViewMlnBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // Lookups run in the order ad_content_image, call_to_action, full_text, stream_footer. The
    // first one that returns null breaks out with id still set, so the error names that view.
    missingId: {
      id = R.id.ad_content_image;
      ImageView adContentImage = rootView.findViewById(id);
      if (adContentImage == null) {
        break missingId;
      }

      id = R.id.call_to_action;
      TextView callToAction = rootView.findViewById(id);
      if (callToAction == null) {
        break missingId;
      }

      id = R.id.full_text;
      View fullText = rootView.findViewById(id);
      if (fullText == null) {
        break missingId;
      }
      // A missing description or title inside the text block makes this inner bind throw with that
      // inner id instead.
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      // The root must be a CardView, or this cast throws ClassCastException before the footer is
      // checked.
      CardView rootCard = (CardView) rootView;

      id = R.id.stream_footer;
      StreamFooterViewGroup streamFooter = rootView.findViewById(id);
      if (streamFooter == null) {
        break missingId;
      }

      return new StreamAdViewMlnBinding((CardView) rootView, adContentImage, callToAction,
          binding_fullText, rootCard, streamFooter);
    }
    // getResourceName expands the failed id to its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
