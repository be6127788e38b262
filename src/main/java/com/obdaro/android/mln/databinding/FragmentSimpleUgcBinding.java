/*
 * Binds the nine children of the simple UGC layout (text, images, a launch button and four
 * guidelines) to final fields on one object whose root is a ConstraintLayout. inflate creates the
 * tree from the layout resource and hands it to bind, and bind can also be called on a tree
 * inflated elsewhere. Lookups run in the order of the fields, and a single missing id aborts with
 * a NullPointerException naming that id, so no partly filled binding is returned.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentSimpleUgcBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView explanationView;

  @NonNull
  public final ImageView imageBackground;

  @NonNull
  public final Button launchButton;

  /**
   * Guideline is a ConstraintLayout helper that positions constraints rather than showing content,
   * yet it must still be present or bind fails.
   */
  @NonNull
  public final Guideline leftBackgroundGuide;

  @NonNull
  public final Guideline leftEmailGuide;

  @NonNull
  public final ImageView mailIcon;

  @NonNull
  public final Guideline rightBackgroundGuide;

  @NonNull
  public final Guideline rightEmailGuide;

  @NonNull
  public final TextView title;

  private FragmentSimpleUgcBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView explanationView, @NonNull ImageView imageBackground,
      @NonNull Button launchButton, @NonNull Guideline leftBackgroundGuide,
      @NonNull Guideline leftEmailGuide, @NonNull ImageView mailIcon,
      @NonNull Guideline rightBackgroundGuide, @NonNull Guideline rightEmailGuide,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.explanationView = explanationView;
    this.imageBackground = imageBackground;
    this.launchButton = launchButton;
    this.leftBackgroundGuide = leftBackgroundGuide;
    this.leftEmailGuide = leftEmailGuide;
    this.mailIcon = mailIcon;
    this.rightBackgroundGuide = rightBackgroundGuide;
    this.rightEmailGuide = rightEmailGuide;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached tree: with no parent the root gets no parent-derived layout params,
   * and nothing is attached.
   */
  @NonNull
  public static FragmentSimpleUgcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSimpleUgcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the root's layout attributes be resolved against
    // the parent before any add; the add below happens only on request and requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_simple_ugc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Callers must pass the root of this layout, since findViewById searches only the root and its
   * descendants and a tree from another layout would lack these ids.
   */
  @NonNull
  public static FragmentSimpleUgcBinding bind(@NonNull View rootView) {
    int id;
    // Every null check exits this labelled block; the only way to leave it without a break is the
    // return that constructs the binding.
    missingId: {
      id = R.id.explanation_view;
      TextView explanationView = rootView.findViewById(id);
      if (explanationView == null) {
        break missingId;
      }

      id = R.id.image_background;
      ImageView imageBackground = rootView.findViewById(id);
      if (imageBackground == null) {
        break missingId;
      }

      id = R.id.launch_button;
      Button launchButton = rootView.findViewById(id);
      if (launchButton == null) {
        break missingId;
      }

      // Guidelines are checked like visible views; if one is absent from the inflated tree, the
      // exception names left_background_guide or whichever guideline id was being searched.
      id = R.id.left_background_guide;
      Guideline leftBackgroundGuide = rootView.findViewById(id);
      if (leftBackgroundGuide == null) {
        break missingId;
      }

      id = R.id.left_email_guide;
      Guideline leftEmailGuide = rootView.findViewById(id);
      if (leftEmailGuide == null) {
        break missingId;
      }

      id = R.id.mail_icon;
      ImageView mailIcon = rootView.findViewById(id);
      if (mailIcon == null) {
        break missingId;
      }

      id = R.id.right_background_guide;
      Guideline rightBackgroundGuide = rootView.findViewById(id);
      if (rightBackgroundGuide == null) {
        break missingId;
      }

      id = R.id.right_email_guide;
      Guideline rightEmailGuide = rootView.findViewById(id);
      if (rightEmailGuide == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException when bind receives a root
      // of another type.
      return new FragmentSimpleUgcBinding((ConstraintLayout) rootView, explanationView,
          imageBackground, launchButton, leftBackgroundGuide, leftEmailGuide, mailIcon,
          rightBackgroundGuide, rightEmailGuide, title);
    }
    // id still holds the failed lookup, so a missing mail_icon, for example, reports its full
    // resource name in the form package:id/mail_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
