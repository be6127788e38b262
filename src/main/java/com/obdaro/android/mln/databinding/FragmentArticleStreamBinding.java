/*
 * Gives typed access to the four required views of the fragment_article_stream layout, under a
 * ConstraintLayout root. Both inflate overloads build the tree and pass it to bind, and callers
 * can also pass bind a tree they inflated themselves. bind finds each view by id in a fixed order
 * and builds the object only once all four are found, so every public field is non-null.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentArticleStreamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ViewStub removes itself from the hierarchy once it is inflated, so after that this reference
   * points at a detached stub rather than at the inflated content.
   */
  @NonNull
  public final ViewStub displayOptionStub;

  @NonNull
  public final View overlayShield;

  @NonNull
  public final FrameLayout paywallRootView;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentArticleStreamBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewStub displayOptionStub, @NonNull View overlayShield,
      @NonNull FrameLayout paywallRootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.displayOptionStub = displayOptionStub;
    this.overlayShield = overlayShield;
    this.paywallRootView = paywallRootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArticleStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentArticleStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, since the inflater is told not to attach.
    // Attaching happens in the addView below, which throws NullPointerException if attachToParent
    // is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_article_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentArticleStreamBinding bind(@NonNull View rootView) {
    int id;
    // id is set again before each lookup, so a null result that breaks out of this block makes the
    // message name the first missing view. For example, a tree missing both overlayShield and
    // recycler_view reports overlayShield.
    missingId: {
      id = R.id.displayOptionStub;
      ViewStub displayOptionStub = rootView.findViewById(id);
      if (displayOptionStub == null) {
        break missingId;
      }

      id = R.id.overlayShield;
      View overlayShield = rootView.findViewById(id);
      if (overlayShield == null) {
        break missingId;
      }

      id = R.id.paywall_root_view;
      FrameLayout paywallRootView = rootView.findViewById(id);
      if (paywallRootView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // four children were found.
      return new FragmentArticleStreamBinding((ConstraintLayout) rootView, displayOptionStub,
          overlayShield, paywallRootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
