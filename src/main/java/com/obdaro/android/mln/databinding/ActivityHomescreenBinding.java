/*
 * Gives typed access to the activity_homescreen layout, whose FrameLayout root holds an ad
 * placeholder stub, an audio_dash_frame and a coordinator layout. inflate builds the tree and
 * passes the root to bind. bind checks the three children in order and throws a
 * NullPointerException naming the first absent id. The root is exposed twice, privately for
 * getRoot and publicly as rootView, and both hold the same object.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ActivityHomescreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView_;

  @NonNull
  public final ViewStub adStub;

  @NonNull
  public final FrameLayout audioDashFrame;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Public alias of the root, so callers can reach it without getRoot.
   */
  @NonNull
  public final FrameLayout rootView;

  private ActivityHomescreenBinding(@NonNull FrameLayout rootView_, @NonNull ViewStub adStub,
      @NonNull FrameLayout audioDashFrame, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull FrameLayout rootView) {
    this.rootView_ = rootView_;
    this.adStub = adStub;
    this.audioDashFrame = audioDashFrame;
    this.coordinatorLayout = coordinatorLayout;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityHomescreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomescreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the optional addView below is the only place the root joins
    // parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_homescreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomescreenBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // adStub is checked first, so with several children missing the message names adStub.
      id = R.id.adStub;
      ViewStub adStub = (ViewStub) rootView.findViewById(id);
      if (adStub == null) {
        break missingId;
      }

      id = R.id.audio_dash_frame;
      FrameLayout audioDashFrame = (FrameLayout) rootView.findViewById(id);
      if (audioDashFrame == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // Cast only after all three lookups, so a missing child is reported before a root of the
      // wrong type.
      FrameLayout rootView_ = (FrameLayout) rootView;

      // The root is cast again here and passed with rootView_, so both fields end up holding one
      // view.
      return new ActivityHomescreenBinding((FrameLayout) rootView, adStub, audioDashFrame,
          coordinatorLayout, rootView_);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
