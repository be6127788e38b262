/*
 * Gives typed access to the views of the activity_article_stream layout, so callers don't look
 * them up themselves. Each inflate overload inflates the layout and passes the root to bind. bind
 * finds each required child by id in a fixed order, wraps the meter_status view in its own
 * FloatingSnackbarBinding, and builds the instance. If a child is absent, bind throws a
 * NullPointerException naming that id. Every field is final and set only in the private
 * constructor, so instances come only from inflate or bind.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.databinding.FloatingSnackbarBinding;

public final class ActivityArticleStreamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final ViewStub adStub;

  @NonNull
  public final FrameLayout audioDashFrame;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Holds a nested binding rather than a view, so the snackbar's children are reached through it.
   */
  @NonNull
  public final FloatingSnackbarBinding meterStatus;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ViewStub toolbarStub;

  private ActivityArticleStreamBinding(@NonNull ConstraintLayout rootView_,
      @NonNull ViewStub adStub, @NonNull FrameLayout audioDashFrame,
      @NonNull FrameLayout container, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull FloatingSnackbarBinding meterStatus, @NonNull ConstraintLayout rootView,
      @NonNull ViewStub toolbarStub) {
    this.rootView_ = rootView_;
    this.adStub = adStub;
    this.audioDashFrame = audioDashFrame;
    this.container = container;
    this.coordinatorLayout = coordinatorLayout;
    this.meterStatus = meterStatus;
    this.rootView = rootView;
    this.toolbarStub = toolbarStub;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityArticleStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArticleStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater take layout params from
    // parent without adding the view. The addView below does the attaching, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_article_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArticleStreamBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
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

      id = R.id.container;
      FrameLayout container = (FrameLayout) rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.meter_status;
      View meterStatus = rootView.findViewById(id);
      if (meterStatus == null) {
        break missingId;
      }
      // Reached only after the null check above, so the nested bind always receives a view that
      // exists.
      FloatingSnackbarBinding meterStatusBinding = FloatingSnackbarBinding.bind(meterStatus);

      // This cast runs before the toolbar_stub lookup, so a root that isn't a ConstraintLayout
      // fails with ClassCastException even if that stub is also missing.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.toolbar_stub;
      ViewStub toolbarStub = (ViewStub) rootView.findViewById(id);
      if (toolbarStub == null) {
        break missingId;
      }

      return new ActivityArticleStreamBinding(rootView_, adStub, audioDashFrame,
          container, coordinatorLayout, meterStatusBinding, rootView_, toolbarStub);
    }
    // Reached only through a break. For example, if adStub and audio_dash_frame exist but
    // container doesn't, id still holds R.id.container and the message ends with its full
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
