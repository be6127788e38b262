/*
 * Gives typed access to the activity_ccpa layout, whose root ConstraintLayout also serves as the
 * background field and contains one required child, fragment_container. inflate builds the view
 * tree and delegates to bind. bind casts the root, looks up that single child, and throws a
 * NullPointerException naming its id when it is absent.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ActivityCcpaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityCcpaBinding(@NonNull ConstraintLayout rootView_,
      @NonNull ConstraintLayout background, @NonNull FrameLayout fragmentContainer) {
    this.rootView_ = rootView_;
    this.background = background;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityCcpaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCcpaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ccpa, parent, false);
    // With attachToParent true and a null parent, addView is called on null, so callers that
    // attach must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCcpaBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // No lookup is needed here because background is the root itself. A root of another type
      // fails with ClassCastException before any id is checked.
      ConstraintLayout background = (ConstraintLayout) rootView;

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = (FrameLayout) rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new ActivityCcpaBinding((ConstraintLayout) rootView, background, fragmentContainer);
    }
    // Only fragment_container can be missing, so this message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
