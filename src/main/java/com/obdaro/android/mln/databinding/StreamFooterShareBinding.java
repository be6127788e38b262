/*
 * Binds the stream_footer_share layout, whose root is a StreamFooterViewGroup holding a share
 * ImageButton. inflate creates the footer and bind checks for the button before wrapping both.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.StreamFooterViewGroup;

public final class StreamFooterShareBinding implements ViewBinding {
  @NonNull
  private final StreamFooterViewGroup rootView;

  @NonNull
  public final ImageButton share;

  private StreamFooterShareBinding(@NonNull StreamFooterViewGroup rootView,
      @NonNull ImageButton share) {
    this.rootView = rootView;
    this.share = share;
  }

  @Override
  @NonNull
  public StreamFooterViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamFooterShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the footer gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamFooterShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only resolves layout params; attachToParent true needs a non-null parent, since
    // the footer is added to it below.
    View root = inflater.inflate(R.layout.stream_footer_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamFooterShareBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.share;
      ImageButton share = rootView.findViewById(id);
      // share is the only required child, so it is the only id the error can name.
      if (share == null) {
        break missingId;
      }

      // A root that is not a StreamFooterViewGroup throws ClassCastException here, but only after
      // share has been found.
      return new StreamFooterShareBinding((StreamFooterViewGroup) rootView, share);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
