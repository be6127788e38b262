/*
 * Gives typed access to four views of a card layout whose root is a CardView, among them a
 * ConstraintLayout, a Button and an ImageView. The inflate overloads create the view tree and
 * route its root through bind. bind finds each view by id in field order, then either builds the
 * binding or throws a NullPointerException naming the first missing id.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ViewPushTopicCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final ConstraintLayout constraints;

  @NonNull
  public final Button followButton;

  @NonNull
  public final ImageView imagePlaceholder;

  private ViewPushTopicCardBinding(@NonNull CardView rootView, @NonNull TextView channelName,
      @NonNull ConstraintLayout constraints, @NonNull Button followButton,
      @NonNull ImageView imagePlaceholder) {
    this.rootView = rootView;
    this.channelName = channelName;
    this.constraints = constraints;
    this.followButton = followButton;
    this.imagePlaceholder = imagePlaceholder;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPushTopicCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the result is unattached and has no parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPushTopicCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout parameters. Attaching is done separately by addView, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.view_push_topic_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPushTopicCardBinding bind(@NonNull View rootView) {
    // Each missing view leaves the block with its id for the error message.
    int id;
    // constraints is found by id like the others rather than taken from the root, so it must be
    // reachable by findViewById from the root.
    missingId: {
      id = R.id.channel_name;
      TextView channelName = rootView.findViewById(id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.constraints;
      ConstraintLayout constraints = rootView.findViewById(id);
      if (constraints == null) {
        break missingId;
      }

      id = R.id.follow_button;
      Button followButton = rootView.findViewById(id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.image_placeholder;
      ImageView imagePlaceholder = rootView.findViewById(id);
      if (imagePlaceholder == null) {
        break missingId;
      }

      // All four lookups must succeed before the CardView cast runs. A root of another type then
      // throws ClassCastException.
      return new ViewPushTopicCardBinding((CardView) rootView, channelName, constraints,
          followButton, imagePlaceholder);
    }
    // Reached only through a break, where id names the first view not found. That id is turned
    // into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
