/*
 * Exposes a ProgressBar, a SeekBar, text views and image views from the view_audio_dashboard
 * layout as typed final fields. Its only inflate requires a parent, inflates the layout into it
 * and binds that parent. The binding's root is therefore the caller's container rather than a view
 * created by the layout. bind resolves eleven ids beneath the root and throws NullPointerException
 * for the first one that is not found.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ViewAudioDashboardBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View actionBarSpacer;

  @NonNull
  public final ProgressBar audioLoadingSpinner;

  @NonNull
  public final TextView audioTitle;

  @NonNull
  public final TextView decorationText;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final ImageView prevButton;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageView stationImage;

  @NonNull
  public final TextView videoElapsedTime;

  @NonNull
  public final TextView videoRemainingTime;

  private ViewAudioDashboardBinding(@NonNull View rootView, @NonNull View actionBarSpacer,
      @NonNull ProgressBar audioLoadingSpinner, @NonNull TextView audioTitle,
      @NonNull TextView decorationText, @NonNull ImageView nextButton,
      @NonNull ImageView playButton, @NonNull ImageView prevButton, @NonNull SeekBar seekBar,
      @NonNull ImageView stationImage, @NonNull TextView videoElapsedTime,
      @NonNull TextView videoRemainingTime) {
    this.rootView = rootView;
    this.actionBarSpacer = actionBarSpacer;
    this.audioLoadingSpinner = audioLoadingSpinner;
    this.audioTitle = audioTitle;
    this.decorationText = decorationText;
    this.nextButton = nextButton;
    this.playButton = playButton;
    this.prevButton = prevButton;
    this.seekBar = seekBar;
    this.stationImage = stationImage;
    this.videoElapsedTime = videoElapsedTime;
    this.videoRemainingTime = videoRemainingTime;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAudioDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent becomes the root, so a null parent is rejected with the message parent before
    // anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to the non-null parent; its return
    // value is not used because bind works from parent directly.
    inflater.inflate(R.layout.view_audio_dashboard, parent);
    // Binding the parent means lookups search the whole container, including children that were
    // there before this call. A view already present with one of these ids can be matched instead
    // of the newly added one.
    return bind(parent);
  }

  @NonNull
  public static ViewAudioDashboardBinding bind(@NonNull View rootView) {
    int id;
    // Every break follows an assignment to id, so the lookup below always names the view that was
    // missing, such as seekBar if only that view is absent.
    missingId: {
      id = R.id.actionBarSpacer;
      View actionBarSpacer = rootView.findViewById(id);
      if (actionBarSpacer == null) {
        break missingId;
      }

      id = R.id.audioLoadingSpinner;
      ProgressBar audioLoadingSpinner = rootView.findViewById(id);
      if (audioLoadingSpinner == null) {
        break missingId;
      }

      id = R.id.audioTitle;
      TextView audioTitle = rootView.findViewById(id);
      if (audioTitle == null) {
        break missingId;
      }

      id = R.id.decorationText;
      TextView decorationText = rootView.findViewById(id);
      if (decorationText == null) {
        break missingId;
      }

      id = R.id.nextButton;
      ImageView nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageView playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.prevButton;
      ImageView prevButton = rootView.findViewById(id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.stationImage;
      ImageView stationImage = rootView.findViewById(id);
      if (stationImage == null) {
        break missingId;
      }

      id = R.id.videoElapsedTime;
      TextView videoElapsedTime = rootView.findViewById(id);
      if (videoElapsedTime == null) {
        break missingId;
      }

      id = R.id.videoRemainingTime;
      TextView videoRemainingTime = rootView.findViewById(id);
      if (videoRemainingTime == null) {
        break missingId;
      }

      // rootView is passed unchanged without a cast, because this binding types its root as a
      // plain View.
      return new ViewAudioDashboardBinding(rootView, actionBarSpacer, audioLoadingSpinner,
          audioTitle, decorationText, nextButton, playButton, prevButton, seekBar, stationImage,
          videoElapsedTime, videoRemainingTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
