/*
 * Binds the fragment_audio_dashboard layout, a LinearLayout root holding an
 * AudioDashboardViewGroup and a plain View, to typed fields. inflate builds the tree and hands it
 * to bind. bind finds both children by id and throws if either is absent, so a built object always
 * holds both.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.audio.views.AudioDashboardViewGroup;

public final class FragmentAudioDashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AudioDashboardViewGroup contentRoot;

  @NonNull
  public final View dashClickOut;

  private FragmentAudioDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull AudioDashboardViewGroup contentRoot, @NonNull View dashClickOut) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.dashClickOut = dashClickOut;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters. Attaching is done afterwards by addView, and
    // bind still gets the inflated root, not the parent.
    View root = inflater.inflate(R.layout.fragment_audio_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioDashboardBinding bind(@NonNull View rootView) {
    int id;
    // If content_root is missing, the exception names it and dash_click_out is never looked up.
    missingId: {
      id = R.id.content_root;
      AudioDashboardViewGroup contentRoot = rootView.findViewById(id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.dash_click_out;
      View dashClickOut = rootView.findViewById(id);
      if (dashClickOut == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout makes this cast throw ClassCastException.
      return new FragmentAudioDashboardBinding((LinearLayout) rootView, contentRoot,
          dashClickOut);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
