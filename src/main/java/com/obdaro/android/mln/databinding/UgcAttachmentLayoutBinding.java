/*
 * Binds the ugc_attachment_layout views: a CardView root holding four select buttons, a cancel
 * button, a title, a progress spinner and a ConstraintLayout Barrier. inflate creates the tree and
 * passes the root to bind. bind resolves all eight children by id in a fixed order and stores them
 * in final fields. No child field aliases the root, so the CardView is reachable only through
 * getRoot.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class UgcAttachmentLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button cancel;

  /**
   * The Barrier is a ConstraintLayout helper view. It is looked up and exposed like the others,
   * and bind fails if it is absent.
   */
  @NonNull
  public final Barrier contentBottom;

  @NonNull
  public final ProgressBar progressSpinner;

  @NonNull
  public final Button selectExistingPhoto;

  @NonNull
  public final Button selectExistingVideo;

  @NonNull
  public final Button selectPhoto;

  @NonNull
  public final Button selectVideo;

  @NonNull
  public final TextView title;

  private UgcAttachmentLayoutBinding(@NonNull CardView rootView, @NonNull Button cancel,
      @NonNull Barrier contentBottom, @NonNull ProgressBar progressSpinner,
      @NonNull Button selectExistingPhoto, @NonNull Button selectExistingVideo,
      @NonNull Button selectPhoto, @NonNull Button selectVideo, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.contentBottom = contentBottom;
    this.progressSpinner = progressSpinner;
    this.selectExistingPhoto = selectExistingPhoto;
    this.selectExistingVideo = selectExistingVideo;
    this.selectPhoto = selectPhoto;
    this.selectVideo = selectVideo;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static UgcAttachmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UgcAttachmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and attaching happens afterwards via addView.
    // attachToParent true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.ugc_attachment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UgcAttachmentLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.cancel;
      Button cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.content_bottom;
      // findViewById is generic, so the result is cast to the declared type. A view with this id
      // but of another type fails with a ClassCastException rather than yielding null.
      Barrier contentBottom = rootView.findViewById(id);
      if (contentBottom == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      ProgressBar progressSpinner = rootView.findViewById(id);
      if (progressSpinner == null) {
        break missingId;
      }

      id = R.id.selectExistingPhoto;
      Button selectExistingPhoto = rootView.findViewById(id);
      if (selectExistingPhoto == null) {
        break missingId;
      }

      id = R.id.selectExistingVideo;
      Button selectExistingVideo = rootView.findViewById(id);
      if (selectExistingVideo == null) {
        break missingId;
      }

      id = R.id.selectPhoto;
      Button selectPhoto = rootView.findViewById(id);
      if (selectPhoto == null) {
        break missingId;
      }

      id = R.id.selectVideo;
      Button selectVideo = rootView.findViewById(id);
      if (selectVideo == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The CardView cast happens only here, after every lookup has succeeded. A root of the wrong
      // type is therefore detected after the missing-view checks, unlike the toolbar holders,
      // which cast the root early.
      return new UgcAttachmentLayoutBinding((CardView) rootView, cancel, contentBottom,
          progressSpinner, selectExistingPhoto, selectExistingVideo, selectPhoto, selectVideo,
          title);
    }
    // id still holds the step that broke out, from cancel through title, so the message names that
    // child's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
