/*
 * Wraps the fragment_video_stream layout, whose root is itself the only referenced view: a
 * RecyclerView exposed both through getRoot() and as videoStreamRecyclerView. The inflate
 * overloads build the tree and pass it to bind, which does no id lookups.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentVideoStreamBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView videoStreamRecyclerView;

  private FragmentVideoStreamBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView videoStreamRecyclerView) {
    this.rootView = rootView;
    this.videoStreamRecyclerView = videoStreamRecyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false here and done below with addView only when requested, so parent must be
    // non-null in that case.
    View root = inflater.inflate(R.layout.fragment_video_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only two cases fail here: a null root, or a root that is not a RecyclerView, which makes the
   * cast raise ClassCastException.
   */
  @NonNull
  public static FragmentVideoStreamBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView videoStreamRecyclerView = (RecyclerView) rootView;

    return new FragmentVideoStreamBinding((RecyclerView) rootView, videoStreamRecyclerView);
  }
}
