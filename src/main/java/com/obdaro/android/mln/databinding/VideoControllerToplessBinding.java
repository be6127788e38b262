/*
 * Binds the video_controller_topless layout. It follows the same inflate-then-bind path as the
 * full controller binding but has a smaller set of controls, and the root itself is exposed under
 * a second name. bind looks up thirteen child views by id in a fixed order, treats the root as
 * playbackController without a lookup, and throws a NullPointerException naming the first id that
 * is not found. The root must be a ConstraintLayout.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.exoplayer2.ui.DefaultTimeBar;

public final class VideoControllerToplessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group bottomInfoGroup;

  @NonNull
  public final ImageButton closedCaption;

  @NonNull
  public final ConstraintLayout controlContainer;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton next;

  @NonNull
  public final TextView nextCountdown;

  @NonNull
  public final FrameLayout pausePlayFrame;

  @NonNull
  public final ImageButton playAgain;

  /**
   * Holds the same object as rootView, because bind assigns the root here instead of looking for a
   * child, so getRoot() and playbackController are interchangeable.
   */
  @NonNull
  public final ConstraintLayout playbackController;

  @NonNull
  public final ImageButton previous;

  /**
   * Private; bind is the only caller and passes the root twice, as rootView and as
   * playbackController.
   */
  private VideoControllerToplessBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group bottomInfoGroup, @NonNull ImageButton closedCaption,
      @NonNull ConstraintLayout controlContainer, @NonNull TextView duration,
      @NonNull ImageButton exoPause, @NonNull ImageButton exoPlay, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageButton next,
      @NonNull TextView nextCountdown, @NonNull FrameLayout pausePlayFrame,
      @NonNull ImageButton playAgain, @NonNull ConstraintLayout playbackController,
      @NonNull ImageButton previous) {
    this.rootView = rootView;
    this.bottomInfoGroup = bottomInfoGroup;
    this.closedCaption = closedCaption;
    this.controlContainer = controlContainer;
    this.duration = duration;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.next = next;
    this.nextCountdown = nextCountdown;
    this.pausePlayFrame = pausePlayFrame;
    this.playAgain = playAgain;
    this.playbackController = playbackController;
    this.previous = previous;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root is neither attached nor given layout params from a
   * container.
   */
  @NonNull
  public static VideoControllerToplessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, since addView is called on it after
   * inflation.
   */
  @NonNull
  public static VideoControllerToplessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here in every case so the inflater returns the new root; with true it would
    // return the parent and bind would search that instead.
    View root = inflater.inflate(R.layout.video_controller_topless, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoControllerToplessBinding bind(@NonNull View rootView) {
    // Holds the id of the latest lookup, which is the missing one whenever the block is left by
    // break.
    int id;
    missingId: {
      // A missing view is reported by the first id in this order; if closedCaption and previous
      // are both absent, only closed_caption is named.
      id = R.id.bottom_info_group;
      Group bottomInfoGroup = rootView.findViewById(id);
      if (bottomInfoGroup == null) {
        break missingId;
      }

      id = R.id.closed_caption;
      ImageButton closedCaption = rootView.findViewById(id);
      if (closedCaption == null) {
        break missingId;
      }

      id = R.id.control_container;
      ConstraintLayout controlContainer = rootView.findViewById(id);
      if (controlContainer == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.exo_pause;
      ImageButton exoPause = rootView.findViewById(id);
      if (exoPause == null) {
        break missingId;
      }

      id = R.id.exo_play;
      ImageButton exoPlay = rootView.findViewById(id);
      if (exoPlay == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = rootView.findViewById(id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = rootView.findViewById(id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.next;
      ImageButton next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      id = R.id.next_countdown;
      TextView nextCountdown = rootView.findViewById(id);
      if (nextCountdown == null) {
        break missingId;
      }

      id = R.id.pause_play_frame;
      FrameLayout pausePlayFrame = rootView.findViewById(id);
      if (pausePlayFrame == null) {
        break missingId;
      }

      id = R.id.play_again;
      ImageButton playAgain = rootView.findViewById(id);
      if (playAgain == null) {
        break missingId;
      }

      // This cast is not guarded by the labeled block: a root that is not a ConstraintLayout
      // throws ClassCastException here, before the previous id is checked.
      ConstraintLayout playbackController = (ConstraintLayout) rootView;

      id = R.id.previous;
      ImageButton previous = rootView.findViewById(id);
      if (previous == null) {
        break missingId;
      }

      return new VideoControllerToplessBinding((ConstraintLayout) rootView, bottomInfoGroup,
          closedCaption, controlContainer, duration, exoPause, exoPlay, exoPosition, exoProgress,
          next, nextCountdown, pausePlayFrame, playAgain, playbackController, previous);
    }
    // The id is resolved to its package:type/entry name and added after the fixed prefix in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
