/*
 * Binds the news_list_article_cell layout: a FrameLayout root holding text views, images, a
 * guideline, a MaxLineTextViewGroup and a plain View found by fake_barrier. bind resolves six
 * children by ID, takes cellFrame from the root itself, then resolves fake_barrier, and builds the
 * binding only when none is missing. Callers reach it through the inflate overloads or by calling
 * bind on an existing root.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.MaxLineTextViewGroup;

public final class NewsListArticleCellBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; cellFrame holds the same reference.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView articleBody;

  /**
   * Found by article_guideline like any other view; bind only requires that an element with that
   * ID exists somewhere in the tree.
   */
  @NonNull
  public final Guideline articleGuideline;

  @NonNull
  public final ImageView articleImage;

  @NonNull
  public final MaxLineTextViewGroup articleMaxlineViewgroup;

  @NonNull
  public final ImageView articleMediaType;

  @NonNull
  public final TextView articleTitle;

  /**
   * Same object as rootView. bind assigns it by casting the root rather than by a lookup, so it
   * has no ID check and can never trigger the missing-ID error.
   */
  @NonNull
  public final FrameLayout cellFrame;

  /**
   * Typed as plain View, so a view of any class with the fake_barrier ID satisfies the lookup.
   */
  @NonNull
  public final View fakeBarrier;

  private NewsListArticleCellBinding(@NonNull FrameLayout rootView,
      @NonNull TextView articleBody, @NonNull Guideline articleGuideline,
      @NonNull ImageView articleImage, @NonNull MaxLineTextViewGroup articleMaxlineViewgroup,
      @NonNull ImageView articleMediaType, @NonNull TextView articleTitle,
      @NonNull FrameLayout cellFrame, @NonNull View fakeBarrier) {
    this.rootView = rootView;
    this.articleBody = articleBody;
    this.articleGuideline = articleGuideline;
    this.articleImage = articleImage;
    this.articleMaxlineViewgroup = articleMaxlineViewgroup;
    this.articleMediaType = articleMediaType;
    this.articleTitle = articleTitle;
    this.cellFrame = cellFrame;
    this.fakeBarrier = fakeBarrier;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsListArticleCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching; the caller owns placing getRoot into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsListArticleCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater, so the layout root is what reaches bind. Attaching
    // is done afterwards, and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.news_list_article_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsListArticleCellBinding bind(@NonNull View rootView) {
    int id;
    // Children are checked in the order article_body, article_guideline, article_image,
    // article_maxline_viewgroup, article_media_type, article_title, and then fake_barrier after
    // cellFrame. Whichever is found missing first is the one reported.
    missingId: {
      id = R.id.article_body;
      TextView articleBody = rootView.findViewById(id);
      if (articleBody == null) {
        break missingId;
      }

      id = R.id.article_guideline;
      Guideline articleGuideline = rootView.findViewById(id);
      if (articleGuideline == null) {
        break missingId;
      }

      id = R.id.article_image;
      ImageView articleImage = rootView.findViewById(id);
      if (articleImage == null) {
        break missingId;
      }

      id = R.id.article_maxline_viewgroup;
      // findViewById's generic result is cast implicitly to MaxLineTextViewGroup, so a view of
      // another class under this ID throws ClassCastException instead of reaching the null check.
      MaxLineTextViewGroup articleMaxlineViewgroup = rootView.findViewById(id);
      if (articleMaxlineViewgroup == null) {
        break missingId;
      }

      id = R.id.article_media_type;
      ImageView articleMediaType = rootView.findViewById(id);
      if (articleMediaType == null) {
        break missingId;
      }

      id = R.id.article_title;
      TextView articleTitle = rootView.findViewById(id);
      if (articleTitle == null) {
        break missingId;
      }

      // No ID lookup here, because the root is the cell frame. This step can fail only with
      // ClassCastException, never with the missing-ID error.
      FrameLayout cellFrame = (FrameLayout) rootView;

      id = R.id.fake_barrier;
      View fakeBarrier = rootView.findViewById(id);
      if (fakeBarrier == null) {
        break missingId;
      }

      // rootView and cellFrame receive the same reference; the root cast happens twice on the same
      // object.
      return new NewsListArticleCellBinding((FrameLayout) rootView, articleBody, articleGuideline,
          articleImage, articleMaxlineViewgroup, articleMediaType, articleTitle, cellFrame,
          fakeBarrier);
    }
    // id holds the lookup that failed, so this can name any of the seven looked-up views, but
    // never cellFrame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
