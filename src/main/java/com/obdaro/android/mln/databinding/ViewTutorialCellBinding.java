/*
 * Holds typed references to the seven child views of the view_tutorial_cell layout, whose root is
 * a CardView. Both inflate overloads create the layout and hand its root to bind, which finds each
 * child by ID and only then builds the holder. Every field is therefore non-null in any instance
 * that exists. A missing child makes bind throw a NullPointerException naming the first absent ID,
 * so no partial binding is ever returned.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ViewTutorialCellBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button buttonAccept;

  @NonNull
  public final Button buttonDismiss;

  @NonNull
  public final TextView content;

  /**
   * A ConstraintLayout Barrier is a layout helper rather than visible content; it is held here
   * only so its constraints can be read or adjusted.
   */
  @NonNull
  public final Barrier contentBottom;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView title;

  private ViewTutorialCellBinding(@NonNull CardView rootView, @NonNull Button buttonAccept,
      @NonNull Button buttonDismiss, @NonNull TextView content, @NonNull Barrier contentBottom,
      @NonNull View divider, @NonNull ImageView iconImage, @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonAccept = buttonAccept;
    this.buttonDismiss = buttonDismiss;
    this.content = content;
    this.contentBottom = contentBottom;
    this.divider = divider;
    this.iconImage = iconImage;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTutorialCellBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot turn the layout root's layout_ attributes into
    // LayoutParams, and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTutorialCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so matching LayoutParams can be built. Attaching always happens
    // through the explicit addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_tutorial_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTutorialCellBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor while id still holds the ID that
    // failed. Lookups run in a fixed order, so with both content and title absent, the exception
    // names content.
    missingId: {
      id = R.id.button_accept;
      Button buttonAccept = rootView.findViewById(id);
      if (buttonAccept == null) {
        break missingId;
      }

      id = R.id.button_dismiss;
      Button buttonDismiss = rootView.findViewById(id);
      if (buttonDismiss == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_bottom;
      Barrier contentBottom = rootView.findViewById(id);
      if (contentBottom == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a CardView; any other root type throws
      // ClassCastException here instead.
      return new ViewTutorialCellBinding((CardView) rootView, buttonAccept, buttonDismiss, content,
          contentBottom, divider, iconImage, title);
    }
    // getResourceName yields the full package:type/entry form, so a missing dismiss button is
    // reported as something ending in id/button_dismiss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
