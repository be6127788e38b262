/*
 * Binds the font resize dialog layout, a RelativeLayout root holding one SeekBar. inflate creates
 * the tree and forwards it to bind, which requires the SeekBar to be present and otherwise throws
 * a NullPointerException naming it.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ArticleFontResizeDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found with findViewById on the root, so it may sit at any depth below the RelativeLayout.
   */
  @NonNull
  public final SeekBar sizeSeeker;

  private ArticleFontResizeDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull SeekBar sizeSeeker) {
    this.rootView = rootView;
    this.sizeSeeker = sizeSeeker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleFontResizeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleFontResizeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given it only shapes the inflated root's layout parameters; the root is
    // added to it only if attachToParent is true.
    View root = inflater.inflate(R.layout.article_font_resize_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleFontResizeDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sizeSeeker;
      SeekBar sizeSeeker = rootView.findViewById(id);
      if (sizeSeeker == null) {
        break missingId;
      }

      // Reached only when the SeekBar was found; the root cast then fails with ClassCastException
      // if the layout root is not a RelativeLayout.
      return new ArticleFontResizeDialogBinding((RelativeLayout) rootView, sizeSeeker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
