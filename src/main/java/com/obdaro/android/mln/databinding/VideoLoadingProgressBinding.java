/*
 * Wraps the video_loading_progress layout: a LinearLayout root holding one ProgressBar found under
 * the platform id android.R.id.progress. inflate builds the tree and bind checks that the progress
 * bar is present, throwing a NullPointerException with the resource name when it is not.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class VideoLoadingProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progress;

  private VideoLoadingProgressBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoLoadingProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static VideoLoadingProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.video_loading_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoLoadingProgressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The platform id from android.R is used, not one from the app's R class, so the layout must
      // give the ProgressBar that built-in id.
      id = android.R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException even though the
      // progress bar was found.
      return new VideoLoadingProgressBinding((LinearLayout) rootView, progress);
    }
    // For a platform id the resource name carries the android package rather than the app's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
