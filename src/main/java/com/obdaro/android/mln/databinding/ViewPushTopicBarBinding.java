/*
 * Gives typed access to six views of a bar layout rooted in a ConstraintLayout: two guidelines,
 * two text views, an image and a SwitchCompat. Callers either inflate the layout, optionally into
 * a parent, or hand an existing root to bind. Both paths end in bind, which searches the root by
 * id in a fixed order and returns a binding only if every view is present. A missing view ends the
 * search with a NullPointerException naming its resource.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ViewPushTopicBarBinding implements ViewBinding {
  /**
   * This is the same object passed to bind, cast to ConstraintLayout, and getRoot returns it with
   * that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline buttonInset;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final SwitchCompat followSwitch;

  @NonNull
  public final Guideline imageInset;

  @NonNull
  public final ImageView imagePlaceholder;

  @NonNull
  public final TextView switchText;

  private ViewPushTopicBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline buttonInset, @NonNull TextView channelName,
      @NonNull SwitchCompat followSwitch, @NonNull Guideline imageInset,
      @NonNull ImageView imagePlaceholder, @NonNull TextView switchText) {
    this.rootView = rootView;
    this.buttonInset = buttonInset;
    this.channelName = channelName;
    this.followSwitch = followSwitch;
    this.imageInset = imageInset;
    this.imagePlaceholder = imagePlaceholder;
    this.switchText = switchText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPushTopicBarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is not attached, so
    // the caller must add getRoot to a tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPushTopicBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply only layout parameters. The addView
    // below does the attaching, so attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.view_push_topic_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPushTopicBarBinding bind(@NonNull View rootView) {
    // Each missing view leaves the block with its id for the error message.
    int id;
    // A break skips the constructor and lands on the error path with id still holding the view
    // that was not found. For example, if button_inset and channel_name are found but
    // follow_switch is absent, the message names follow_switch.
    missingId: {
      id = R.id.button_inset;
      Guideline buttonInset = rootView.findViewById(id);
      if (buttonInset == null) {
        break missingId;
      }

      id = R.id.channel_name;
      TextView channelName = rootView.findViewById(id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.follow_switch;
      SwitchCompat followSwitch = rootView.findViewById(id);
      if (followSwitch == null) {
        break missingId;
      }

      id = R.id.image_inset;
      Guideline imageInset = rootView.findViewById(id);
      if (imageInset == null) {
        break missingId;
      }

      id = R.id.image_placeholder;
      ImageView imagePlaceholder = rootView.findViewById(id);
      if (imagePlaceholder == null) {
        break missingId;
      }

      id = R.id.switch_text;
      TextView switchText = rootView.findViewById(id);
      if (switchText == null) {
        break missingId;
      }

      // The root cast runs last, so a wrong root type surfaces as ClassCastException only when all
      // six lookups have passed.
      return new ViewPushTopicBarBinding((ConstraintLayout) rootView, buttonInset, channelName,
          followSwitch, imageInset, imagePlaceholder, switchText);
    }
    // Converts the failing numeric id into its resource name so the thrown message identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
