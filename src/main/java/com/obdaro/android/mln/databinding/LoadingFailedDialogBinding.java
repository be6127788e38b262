/*
 * Binds the loading_failed_dialog layout: a ConstraintLayout root with title and description text,
 * a wifi icon, three OutlineButton fields (retry, report issue, select app) and a debug area made
 * of a FrameLayout, a ScrollView and a TextView. The inflate overloads create the tree and pass it
 * to bind. bind looks up nine views in declaration order and throws with the resource name of the
 * first missing one. Callers reach each widget through the public final fields, which refer to the
 * views of that one tree.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.onboarding.utils.OutlineButton;

public final class LoadingFailedDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  @SuppressWarnings("NullableProblems")
  public final FrameLayout debugFrame;

  @NonNull
  public final TextView debugText;

  @NonNull
  public final ScrollView debugTextScroller;

  /**
   * Declared as AppCompatTextView rather than TextView, so the view with this id must be of that
   * class or a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final OutlineButton reportIssueButton;

  @NonNull
  public final OutlineButton retryButton;

  @NonNull
  public final OutlineButton selectAppButton;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final ImageView wifiIcon;

  private LoadingFailedDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout debugFrame, @NonNull TextView debugText,
      @NonNull ScrollView debugTextScroller, @NonNull AppCompatTextView description,
      @NonNull OutlineButton reportIssueButton, @NonNull OutlineButton retryButton,
      @NonNull OutlineButton selectAppButton, @NonNull AppCompatTextView title,
      @NonNull ImageView wifiIcon) {
    this.rootView = rootView;
    this.debugFrame = debugFrame;
    this.debugText = debugText;
    this.debugTextScroller = debugTextScroller;
    this.description = description;
    this.reportIssueButton = reportIssueButton;
    this.retryButton = retryButton;
    this.selectAppButton = selectAppButton;
    this.title = title;
    this.wifiIcon = wifiIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingFailedDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingFailedDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build the root's LayoutParams; the view is added to it below only
    // when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.loading_failed_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The debug views are checked first and the visible widgets after, in declaration order. Because
   * each findViewById result is assigned to a typed local, a view with the right id but the wrong
   * class fails with ClassCastException rather than with the missing-id message.
   */
  @NonNull
  public static LoadingFailedDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.debug_frame;
      FrameLayout debugFrame = rootView.findViewById(id);
      if (debugFrame == null) {
        break missingId;
      }

      id = R.id.debug_text;
      TextView debugText = rootView.findViewById(id);
      if (debugText == null) {
        break missingId;
      }

      id = R.id.debug_text_scroller;
      ScrollView debugTextScroller = rootView.findViewById(id);
      if (debugTextScroller == null) {
        break missingId;
      }

      id = R.id.description;
      AppCompatTextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.report_issue_button;
      OutlineButton reportIssueButton = rootView.findViewById(id);
      if (reportIssueButton == null) {
        break missingId;
      }

      id = R.id.retry_button;
      OutlineButton retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.select_app_button;
      OutlineButton selectAppButton = rootView.findViewById(id);
      if (selectAppButton == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.wifi_icon;
      ImageView wifiIcon = rootView.findViewById(id);
      if (wifiIcon == null) {
        break missingId;
      }

      // All nine lookups found their views; only now is the root cast to ConstraintLayout.
      return new LoadingFailedDialogBinding((ConstraintLayout) rootView, debugFrame, debugText,
          debugTextScroller, description, reportIssueButton, retryButton, selectAppButton, title,
          wifiIcon);
    }
    // For example, a layout that lacks wifi_icon but has everything else produces a message ending
    // in :id/wifi_icon, since id was last set to that value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
