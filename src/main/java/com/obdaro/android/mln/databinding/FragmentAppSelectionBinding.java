/*
 * Binds the app selection fragment layout: a card container, an auto-complete text view for the
 * app name, a spacer view and a progress bar under a FrameLayout root. Both inflate variants
 * inflate the layout detached, attach it optionally, and then call bind. bind finds each required
 * ID in order and throws a NullPointerException naming the first one missing.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.AlwaysCompleteTextView;

public final class FragmentAppSelectionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final AlwaysCompleteTextView enterAppName;

  /**
   * Held as a plain View, so bind accepts any view type under this ID.
   */
  @NonNull
  public final View popupSpace;

  @NonNull
  public final ProgressBar progress;

  private FragmentAppSelectionBinding(@NonNull FrameLayout rootView,
      @NonNull CardView cardContainer, @NonNull AlwaysCompleteTextView enterAppName,
      @NonNull View popupSpace, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.enterAppName = enterAppName;
    this.popupSpace = popupSpace;
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent has to be non-null, because parent.addView is called on
   * it.
   */
  @NonNull
  public static FragmentAppSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_app_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run card_container, enter_app_name, popup_space, progress. For example, if only
   * popup_space and progress are missing, the message names popup_space and progress is never
   * searched.
   */
  @NonNull
  public static FragmentAppSelectionBinding bind(@NonNull View rootView) {
    // Set before each lookup so that the error path knows which ID failed.
    int id;
    missingId: {
      id = R.id.card_container;
      CardView cardContainer = rootView.findViewById(id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.enter_app_name;
      AlwaysCompleteTextView enterAppName = rootView.findViewById(id);
      if (enterAppName == null) {
        break missingId;
      }

      id = R.id.popup_space;
      View popupSpace = rootView.findViewById(id);
      if (popupSpace == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      // The FrameLayout cast comes after all four lookups, so a wrong root type surfaces only when
      // every ID is present.
      return new FragmentAppSelectionBinding((FrameLayout) rootView, cardContainer, enterAppName,
          popupSpace, progress);
    }
    // Reached only via a break; getResourceName gives the readable name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
