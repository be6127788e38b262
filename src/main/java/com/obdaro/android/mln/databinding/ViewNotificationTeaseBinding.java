/*
 * Holds typed references to eleven views found under a CardView root, including text views,
 * images, barriers and guidelines. The inflate overloads turn the layout into a view tree and pass
 * its root to bind. bind looks up each required view by id in a fixed order and builds the binding
 * only when every one is found. The first missing id stops the lookups and becomes part of a
 * NullPointerException message. The cast of the root to CardView happens last, after all lookups
 * succeed.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ViewNotificationTeaseBinding implements ViewBinding {
  /**
   * This is the root of the tree and is returned by getRoot. Callers reach it only typed as
   * CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView bell;

  @NonNull
  public final Barrier bodyBarrier;

  @NonNull
  public final ConstraintLayout cell;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView image;

  @NonNull
  public final Barrier imageBarrier;

  @NonNull
  public final Guideline imageInset;

  @NonNull
  public final TextView pubTime;

  @NonNull
  public final TextView pushAudienceName;

  @NonNull
  public final Guideline rightInset;

  @NonNull
  public final TextView title;

  private ViewNotificationTeaseBinding(@NonNull CardView rootView, @NonNull ImageView bell,
      @NonNull Barrier bodyBarrier, @NonNull ConstraintLayout cell, @NonNull View divider,
      @NonNull ImageView image, @NonNull Barrier imageBarrier, @NonNull Guideline imageInset,
      @NonNull TextView pubTime, @NonNull TextView pushAudienceName, @NonNull Guideline rightInset,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.bell = bell;
    this.bodyBarrier = bodyBarrier;
    this.cell = cell;
    this.divider = divider;
    this.image = image;
    this.imageBarrier = imageBarrier;
    this.imageInset = imageInset;
    this.pubTime = pubTime;
    this.pushAudienceName = pushAudienceName;
    this.rightInset = rightInset;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationTeaseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is not attached
    // anywhere. The caller must add getRoot to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationTeaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false means a given parent only shapes the root's layout parameters. Attaching
    // happens below through addView, so attachToParent true with a null parent fails at that call.
    View root = inflater.inflate(R.layout.view_notification_tease, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotificationTeaseBinding bind(@NonNull View rootView) {
    // Each missing view leaves the block with its id for the error message.
    int id;
    // Lookups run in field order, and only the first missing view in this sequence is reported.
    // For example, with both image and title absent, the message names image.
    missingId: {
      id = R.id.bell;
      ImageView bell = rootView.findViewById(id);
      if (bell == null) {
        break missingId;
      }

      id = R.id.body_barrier;
      Barrier bodyBarrier = rootView.findViewById(id);
      if (bodyBarrier == null) {
        break missingId;
      }

      id = R.id.cell;
      ConstraintLayout cell = rootView.findViewById(id);
      if (cell == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_barrier;
      Barrier imageBarrier = rootView.findViewById(id);
      if (imageBarrier == null) {
        break missingId;
      }

      id = R.id.image_inset;
      Guideline imageInset = rootView.findViewById(id);
      if (imageInset == null) {
        break missingId;
      }

      id = R.id.pub_time;
      TextView pubTime = rootView.findViewById(id);
      if (pubTime == null) {
        break missingId;
      }

      id = R.id.push_audience_name;
      TextView pushAudienceName = rootView.findViewById(id);
      if (pushAudienceName == null) {
        break missingId;
      }

      id = R.id.right_inset;
      Guideline rightInset = rootView.findViewById(id);
      if (rightInset == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast comes only after all eleven views are found. A root of the wrong type therefore
      // gives ClassCastException rather than the missing-view error.
      return new ViewNotificationTeaseBinding((CardView) rootView, bell, bodyBarrier, cell, divider,
          image, imageBarrier, imageInset, pubTime, pushAudienceName, rightInset, title);
    }
    // Reached only through a break. getResourceName turns the numeric id of the view not found
    // into its full package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
