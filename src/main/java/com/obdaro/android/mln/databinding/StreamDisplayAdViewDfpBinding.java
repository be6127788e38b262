/*
 * Holds typed, non-null references to the views of the stream_display_ad_view_dfp layout: a
 * CardView root with a frame for an ad view, a title, a bottom text view and a ConstraintLayout.
 * The inflate overloads create the card and call bind. bind looks up each required id in a fixed
 * order and returns the binding only when all are present.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class StreamDisplayAdViewDfpBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout adViewFrame;

  @NonNull
  public final TextView bottomTextview;

  @NonNull
  public final ConstraintLayout constraints;

  @NonNull
  public final CardView rootCard;

  @NonNull
  public final TextView title;

  private StreamDisplayAdViewDfpBinding(@NonNull CardView rootView,
      @NonNull FrameLayout adViewFrame, @NonNull TextView bottomTextview,
      @NonNull ConstraintLayout constraints, @NonNull CardView rootCard, @NonNull TextView title) {
    this.rootView = rootView;
    this.adViewFrame = adViewFrame;
    this.bottomTextview = bottomTextview;
    this.constraints = constraints;
    this.rootCard = rootCard;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamDisplayAdViewDfpBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no container layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamDisplayAdViewDfpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; attaching below with a null parent would fail.
    View root = inflater.inflate(R.layout.stream_display_ad_view_dfp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamDisplayAdViewDfpBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // Lookups go ad_view_frame, bottom_textview, constraints, then title. The first null breaks
    // out with id left on that view, so the error names it.
    missingId: {
      id = R.id.ad_view_frame;
      FrameLayout adViewFrame = rootView.findViewById(id);
      if (adViewFrame == null) {
        break missingId;
      }

      id = R.id.bottom_textview;
      TextView bottomTextview = rootView.findViewById(id);
      if (bottomTextview == null) {
        break missingId;
      }

      id = R.id.constraints;
      ConstraintLayout constraints = rootView.findViewById(id);
      if (constraints == null) {
        break missingId;
      }

      // The root must be a CardView; otherwise ClassCastException is thrown before title is
      // checked.
      CardView rootCard = (CardView) rootView;

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The same root object fills both rootView and rootCard.
      return new StreamDisplayAdViewDfpBinding((CardView) rootView, adViewFrame, bottomTextview,
          constraints, rootCard, title);
    }
    // The failing id is reported by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
