/*
 * Binds the video stream layout, whose ConstraintLayout root holds an audio dash frame, a
 * container FrameLayout, a CoordinatorLayout and a ViewStub for the toolbar. inflate builds the
 * view tree and hands it to bind. bind finds the four children by ID in order and stops at the
 * first one missing, reporting its resource name in a NullPointerException. The root is exposed
 * twice, through getRoot and through the main field.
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

public final class ActivityVideoStreamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout audioDashFrame;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ConstraintLayout main;

  /**
   * Holds the stub, not the toolbar; once the stub is inflated it is replaced in the hierarchy, so
   * this reference no longer points at a view in the tree.
   */
  @NonNull
  public final ViewStub toolbarStub;

  private ActivityVideoStreamBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout audioDashFrame, @NonNull FrameLayout container,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull ConstraintLayout main,
      @NonNull ViewStub toolbarStub) {
    this.rootView = rootView;
    this.audioDashFrame = audioDashFrame;
    this.container = container;
    this.coordinatorLayout = coordinatorLayout;
    this.main = main;
    this.toolbarStub = toolbarStub;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_stream, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoStreamBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.audio_dash_frame;
      FrameLayout audioDashFrame = rootView.findViewById(id);
      if (audioDashFrame == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // The cast happens mid-sequence, after three lookups, so a root of the wrong type surfaces
      // as a ClassCastException only once those three views were found.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.toolbar_stub;
      ViewStub toolbarStub = rootView.findViewById(id);
      if (toolbarStub == null) {
        break missingId;
      }

      return new ActivityVideoStreamBinding((ConstraintLayout) rootView, audioDashFrame, container,
          coordinatorLayout, main, toolbarStub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
