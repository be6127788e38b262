/*
 * Gives typed access to the news_list_widget layout, whose root is a CardView. It holds a title
 * area, a header article with an image frame, a JoinViewGroup article list, footer views and two
 * guidelines. inflate builds the tree detached, optionally adds it to parent, and passes it to
 * bind. bind resolves thirteen children in a fixed order and aborts on the first that is absent,
 * so every public field is non-null once a binding exists.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.JoinViewGroup;

public final class NewsListWidgetBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final JoinViewGroup articleList;

  /**
   * Declared as plain View, so any view class carrying footer_divider passes.
   */
  @NonNull
  public final View footerDivider;

  @NonNull
  public final TextView footerTitle;

  @NonNull
  public final TextView headerBody;

  @NonNull
  public final ImageView headerImage;

  /**
   * Looked up by its own ID, not derived from headerImage; bind does not verify that headerImage
   * sits inside it.
   */
  @NonNull
  public final FrameLayout headerImageFrame;

  @NonNull
  public final ImageView headerMediaType;

  @NonNull
  public final TextView headerTitle;

  /**
   * The two guidelines are bound like ordinary views, so removing either ID from the layout makes
   * bind throw.
   */
  @NonNull
  public final Guideline leftIconGuide;

  @NonNull
  public final Guideline rightIconGuide;

  @NonNull
  public final TextView title;

  @NonNull
  public final View titleDivider;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references. bind only checks
   * that the Group exists, not which views it references.
   */
  @NonNull
  public final Group titleGroup;

  private NewsListWidgetBinding(@NonNull CardView rootView, @NonNull JoinViewGroup articleList,
      @NonNull View footerDivider, @NonNull TextView footerTitle, @NonNull TextView headerBody,
      @NonNull ImageView headerImage, @NonNull FrameLayout headerImageFrame,
      @NonNull ImageView headerMediaType, @NonNull TextView headerTitle,
      @NonNull Guideline leftIconGuide, @NonNull Guideline rightIconGuide, @NonNull TextView title,
      @NonNull View titleDivider, @NonNull Group titleGroup) {
    this.rootView = rootView;
    this.articleList = articleList;
    this.footerDivider = footerDivider;
    this.footerTitle = footerTitle;
    this.headerBody = headerBody;
    this.headerImage = headerImage;
    this.headerImageFrame = headerImageFrame;
    this.headerMediaType = headerMediaType;
    this.headerTitle = headerTitle;
    this.leftIconGuide = leftIconGuide;
    this.rightIconGuide = rightIconGuide;
    this.title = title;
    this.titleDivider = titleDivider;
    this.titleGroup = titleGroup;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsListWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the card's own layout_ attributes are not resolved, so the caller supplies
    // params when attaching getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsListWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs layout params here. When attachToParent is true, addView does the
    // attaching and parent must not be null.
    View root = inflater.inflate(R.layout.news_list_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsListWidgetBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in alphabetical order of ID name. With several views missing, the one earliest
    // in that order is reported; for example, if header_title and title are both absent,
    // header_title is named.
    missingId: {
      id = R.id.article_list;
      JoinViewGroup articleList = rootView.findViewById(id);
      if (articleList == null) {
        break missingId;
      }

      id = R.id.footer_divider;
      View footerDivider = rootView.findViewById(id);
      if (footerDivider == null) {
        break missingId;
      }

      id = R.id.footer_title;
      TextView footerTitle = rootView.findViewById(id);
      if (footerTitle == null) {
        break missingId;
      }

      id = R.id.header_body;
      TextView headerBody = rootView.findViewById(id);
      if (headerBody == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView headerImage = rootView.findViewById(id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.header_image_frame;
      // findViewById infers FrameLayout here, so a differently typed view with this ID throws
      // ClassCastException instead of failing the null check.
      FrameLayout headerImageFrame = rootView.findViewById(id);
      if (headerImageFrame == null) {
        break missingId;
      }

      id = R.id.header_media_type;
      ImageView headerMediaType = rootView.findViewById(id);
      if (headerMediaType == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = rootView.findViewById(id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.left_icon_guide;
      Guideline leftIconGuide = rootView.findViewById(id);
      if (leftIconGuide == null) {
        break missingId;
      }

      id = R.id.right_icon_guide;
      Guideline rightIconGuide = rootView.findViewById(id);
      if (rightIconGuide == null) {
        break missingId;
      }

      // The search covers the root and all its descendants. If title occurs more than once,
      // findViewById returns the first match it meets in traversal.
      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_divider;
      View titleDivider = rootView.findViewById(id);
      if (titleDivider == null) {
        break missingId;
      }

      id = R.id.title_group;
      Group titleGroup = rootView.findViewById(id);
      if (titleGroup == null) {
        break missingId;
      }

      // Runs only after all thirteen non-null checks pass; the CardView cast is the last way
      // binding can fail.
      return new NewsListWidgetBinding((CardView) rootView, articleList, footerDivider, footerTitle,
          headerBody, headerImage, headerImageFrame, headerMediaType, headerTitle, leftIconGuide,
          rightIconGuide, title, titleDivider, titleGroup);
    }
    // The message carries the full resource name of whichever of the thirteen IDs was missing
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
