/*
 * Holds typed references to the views of the video_controller layout so callers can use fields
 * instead of calling findViewById. Either inflate overload builds the view tree and passes its
 * root to bind. bind finds the twenty-four child views in a fixed order and builds the instance
 * through the private constructor, and it can also wrap a tree that was inflated elsewhere. The
 * root must be a ConstraintLayout, and the first lookup that returns null stops binding with a
 * NullPointerException naming that id. Every field is final, so an instance stays tied to the
 * single view tree it was bound to.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.exoplayer2.ui.DefaultTimeBar;

public final class VideoControllerBinding implements ViewBinding {
  /**
   * Only getRoot exposes this view; it is the view handed to bind, while controlContainer is
   * looked up separately by its own id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like the other Group fields, this is a ConstraintLayout helper: changing its visibility
   * applies to the views it references in the layout.
   */
  @NonNull
  public final Group bottomInfoGroup;

  @NonNull
  public final FrameLayout centerButtonFrame;

  @NonNull
  public final ImageButton closedCaption;

  @NonNull
  public final ConstraintLayout controlContainer;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageButton exitFullscreen;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  /**
   * The view under this id must be a DefaultTimeBar or a subclass, since the assignment in bind
   * casts the found view to this type and throws ClassCastException otherwise.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageView liveDot;

  @NonNull
  public final Group liveGroup;

  @NonNull
  public final TextView liveText;

  @NonNull
  public final ImageButton muteButtonReserveSpace;

  @NonNull
  public final ImageButton next;

  @NonNull
  public final TextView nextCountdown;

  @NonNull
  public final FrameLayout pausePlayFrame;

  @NonNull
  public final ImageButton playAgain;

  @NonNull
  public final ImageButton previous;

  @NonNull
  public final Group seekGroup;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final TextView title;

  /**
   * Typed as plain View, so bind accepts a view of any class under this id.
   */
  @NonNull
  public final View topInfoBackground;

  @NonNull
  public final Group topInfoGroup;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null,
   * in this parameter order.
   */
  private VideoControllerBinding(@NonNull ConstraintLayout rootView, @NonNull Group bottomInfoGroup,
      @NonNull FrameLayout centerButtonFrame, @NonNull ImageButton closedCaption,
      @NonNull ConstraintLayout controlContainer, @NonNull TextView duration,
      @NonNull ImageButton exitFullscreen, @NonNull ImageButton exoPause,
      @NonNull ImageButton exoPlay, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageView liveDot, @NonNull Group liveGroup,
      @NonNull TextView liveText, @NonNull ImageButton muteButtonReserveSpace,
      @NonNull ImageButton next, @NonNull TextView nextCountdown,
      @NonNull FrameLayout pausePlayFrame, @NonNull ImageButton playAgain,
      @NonNull ImageButton previous, @NonNull Group seekGroup, @NonNull ImageButton share,
      @NonNull TextView title, @NonNull View topInfoBackground, @NonNull Group topInfoGroup) {
    this.rootView = rootView;
    this.bottomInfoGroup = bottomInfoGroup;
    this.centerButtonFrame = centerButtonFrame;
    this.closedCaption = closedCaption;
    this.controlContainer = controlContainer;
    this.duration = duration;
    this.exitFullscreen = exitFullscreen;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.liveDot = liveDot;
    this.liveGroup = liveGroup;
    this.liveText = liveText;
    this.muteButtonReserveSpace = muteButtonReserveSpace;
    this.next = next;
    this.nextCountdown = nextCountdown;
    this.pausePlayFrame = pausePlayFrame;
    this.playAgain = playAgain;
    this.previous = previous;
    this.seekGroup = seekGroup;
    this.share = share;
    this.title = title;
    this.topInfoBackground = topInfoBackground;
    this.topInfoGroup = topInfoGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root gets no layout params from a parent and is not
   * attached; the caller must add getRoot to a container itself.
   */
  @NonNull
  public static VideoControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params for the new root. When attachToParent is true the parent
   * must be non-null, because addView is called on it.
   */
  @NonNull
  public static VideoControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, even when attaching is wanted: with true it would return the
    // parent instead of the new root, and bind would then search the parent.
    View root = inflater.inflate(R.layout.video_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoControllerBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed, for the message built below.
    int id;
    // A break jumps past the return to the throw, so the code after this block runs only when a
    // required view is missing.
    missingId: {
      // Each step stores id before its lookup, and the order decides what is reported: if both
      // duration and title are absent, the message names duration because it is checked first.
      id = R.id.bottom_info_group;
      Group bottomInfoGroup = rootView.findViewById(id);
      if (bottomInfoGroup == null) {
        break missingId;
      }

      id = R.id.center_button_frame;
      FrameLayout centerButtonFrame = rootView.findViewById(id);
      if (centerButtonFrame == null) {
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

      id = R.id.exit_fullscreen;
      ImageButton exitFullscreen = rootView.findViewById(id);
      if (exitFullscreen == null) {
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

      id = R.id.live_dot;
      ImageView liveDot = rootView.findViewById(id);
      if (liveDot == null) {
        break missingId;
      }

      id = R.id.live_group;
      Group liveGroup = rootView.findViewById(id);
      if (liveGroup == null) {
        break missingId;
      }

      id = R.id.live_text;
      TextView liveText = rootView.findViewById(id);
      if (liveText == null) {
        break missingId;
      }

      id = R.id.mute_button_reserve_space;
      ImageButton muteButtonReserveSpace = rootView.findViewById(id);
      if (muteButtonReserveSpace == null) {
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

      id = R.id.previous;
      ImageButton previous = rootView.findViewById(id);
      if (previous == null) {
        break missingId;
      }

      id = R.id.seek_group;
      Group seekGroup = rootView.findViewById(id);
      if (seekGroup == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = rootView.findViewById(id);
      if (share == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_info_background;
      View topInfoBackground = rootView.findViewById(id);
      if (topInfoBackground == null) {
        break missingId;
      }

      id = R.id.top_info_group;
      Group topInfoGroup = rootView.findViewById(id);
      if (topInfoGroup == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root that is not a
      // ConstraintLayout passes all the checks and then fails here with ClassCastException instead
      // of the missing-id exception.
      return new VideoControllerBinding((ConstraintLayout) rootView, bottomInfoGroup,
          centerButtonFrame, closedCaption, controlContainer, duration, exitFullscreen, exoPause,
          exoPlay, exoPosition, exoProgress, liveDot, liveGroup, liveText, muteButtonReserveSpace,
          next, nextCountdown, pausePlayFrame, playAgain, previous, seekGroup, share, title,
          topInfoBackground, topInfoGroup);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // a readable id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined to that name; when share is the first view not found,
    // for example, it ends with id/share.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
