/*
 * Adds the stream_content_inset_guideline layout into an existing parent and binds the two
 * Guidelines it provides. Its root is the parent itself, so the guidelines live directly in the
 * caller's container.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class StreamContentInsetGuidelineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Guideline insetLeft;

  @NonNull
  public final Guideline insetRight;

  private StreamContentInsetGuidelineBinding(@NonNull View rootView, @NonNull Guideline insetLeft,
      @NonNull Guideline insetRight) {
    this.rootView = rootView;
    this.insetLeft = insetLeft;
    this.insetRight = insetRight;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamContentInsetGuidelineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so a null parent is rejected here by name before
    // inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the inflated views to parent.
    inflater.inflate(R.layout.stream_content_inset_guideline, parent);
    // Binding the parent means findViewById searches the parent's whole tree, returning the first
    // views with inset_left and inset_right.
    return bind(parent);
  }

  @NonNull
  public static StreamContentInsetGuidelineBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // inset_left is checked before inset_right, so if both are absent the error names inset_left.
    missingId: {
      id = R.id.inset_left;
      Guideline insetLeft = rootView.findViewById(id);
      if (insetLeft == null) {
        break missingId;
      }

      id = R.id.inset_right;
      Guideline insetRight = rootView.findViewById(id);
      if (insetRight == null) {
        break missingId;
      }

      return new StreamContentInsetGuidelineBinding(rootView, insetLeft, insetRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
