/*
 * Binds an onboarding layout that holds accept, exit and see-policy controls, a scroll view, text
 * blocks, an image and several guidelines, giving each a typed public field. Callers go through
 * inflate or bind. inflate builds the tree from the layout resource, and bind finds each required
 * child, checks that it is present, and passes them all to the private constructor in a fixed
 * order. The root also serves as the background field, so the layout's root must be a
 * ConstraintLayout. The first absent child, in lookup order, makes bind throw with that ID's
 * resource name.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.onboarding.utils.OutlineButton;

public final class FragmentOnboardingCcpaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button accept;

  /**
   * This refers to the same object as the root; bind assigns it by casting rootView, not by an ID
   * lookup.
   */
  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final TextView body;

  @NonNull
  public final ImageView ccpaShields;

  @NonNull
  public final TextView disclaimer;

  @NonNull
  public final ImageButton exit;

  /**
   * Guideline fields are ConstraintLayout helpers that position other views; bind treats them as
   * required children like any visible view.
   */
  @NonNull
  public final Guideline leftImageInset;

  @NonNull
  public final Guideline leftInset;

  @NonNull
  public final Guideline rightImageInset;

  @NonNull
  public final Guideline rightInset;

  @NonNull
  public final ScrollView scrollView;

  /**
   * OutlineButton is a project view class; findViewById's generic result is cast to it on
   * assignment, so a view of another class under see_policy fails with ClassCastException.
   */
  @NonNull
  public final OutlineButton seePolicy;

  @NonNull
  public final TextView title;

  @NonNull
  public final Guideline topTextInset;

  private FragmentOnboardingCcpaBinding(@NonNull ConstraintLayout rootView, @NonNull Button accept,
      @NonNull ConstraintLayout background, @NonNull TextView body, @NonNull ImageView ccpaShields,
      @NonNull TextView disclaimer, @NonNull ImageButton exit, @NonNull Guideline leftImageInset,
      @NonNull Guideline leftInset, @NonNull Guideline rightImageInset,
      @NonNull Guideline rightInset, @NonNull ScrollView scrollView,
      @NonNull OutlineButton seePolicy, @NonNull TextView title, @NonNull Guideline topTextInset) {
    this.rootView = rootView;
    this.accept = accept;
    this.background = background;
    this.body = body;
    this.ccpaShields = ccpaShields;
    this.disclaimer = disclaimer;
    this.exit = exit;
    this.leftImageInset = leftImageInset;
    this.leftInset = leftInset;
    this.rightImageInset = rightImageInset;
    this.rightInset = rightInset;
    this.scrollView = scrollView;
    this.seePolicy = seePolicy;
    this.title = title;
    this.topTextInset = topTextInset;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingCcpaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is never attached during inflation, so parent only supplies layout parameters;
   * addView runs when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static FragmentOnboardingCcpaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_ccpa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingCcpaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is always written before the lookup it names, so the break carries the failing ID out of
    // the block to the error path below.
    missingId: {
      id = R.id.accept;
      Button accept = rootView.findViewById(id);
      if (accept == null) {
        break missingId;
      }

      // The root is used as background without a search; this cast runs after accept has been
      // found, so a missing accept is reported before a wrong root type.
      ConstraintLayout background = (ConstraintLayout) rootView;

      id = R.id.body;
      TextView body = rootView.findViewById(id);
      if (body == null) {
        break missingId;
      }

      id = R.id.ccpa_shields;
      ImageView ccpaShields = rootView.findViewById(id);
      if (ccpaShields == null) {
        break missingId;
      }

      id = R.id.disclaimer;
      TextView disclaimer = rootView.findViewById(id);
      if (disclaimer == null) {
        break missingId;
      }

      id = R.id.exit;
      ImageButton exit = rootView.findViewById(id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.left_image_inset;
      Guideline leftImageInset = rootView.findViewById(id);
      if (leftImageInset == null) {
        break missingId;
      }

      id = R.id.left_inset;
      Guideline leftInset = rootView.findViewById(id);
      if (leftInset == null) {
        break missingId;
      }

      id = R.id.right_image_inset;
      Guideline rightImageInset = rootView.findViewById(id);
      if (rightImageInset == null) {
        break missingId;
      }

      id = R.id.right_inset;
      Guideline rightInset = rootView.findViewById(id);
      if (rightInset == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.see_policy;
      OutlineButton seePolicy = rootView.findViewById(id);
      if (seePolicy == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_text_inset;
      Guideline topTextInset = rootView.findViewById(id);
      if (topTextInset == null) {
        break missingId;
      }

      // Every lookup succeeded, so the constructor receives only non-null views. The arguments
      // must follow the constructor's parameter order, because the four Guidelines share a type
      // and swapping them would still compile.
      return new FragmentOnboardingCcpaBinding((ConstraintLayout) rootView, accept, background,
          body, ccpaShields, disclaimer, exit, leftImageInset, leftInset, rightImageInset,
          rightInset, scrollView, seePolicy, title, topTextInset);
    }
    // Example: if every view up to left_inset is found but right_image_inset is absent, id holds
    // R.id.right_image_inset and the exception text ends in its package:id/right_image_inset name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
