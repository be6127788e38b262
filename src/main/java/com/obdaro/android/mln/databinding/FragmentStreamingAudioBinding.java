/*
 * Binds the streaming audio layout, whose root is itself the StreamingAudioView, so no child
 * lookup takes place. inflate creates the tree, and bind only checks the root for null and casts
 * it for both fields, which therefore refer to the same object.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.audio.views.StreamingAudioView;

public final class FragmentStreamingAudioBinding implements ViewBinding {
  @NonNull
  private final StreamingAudioView rootView;

  @NonNull
  public final StreamingAudioView streamingAudioView;

  private FragmentStreamingAudioBinding(@NonNull StreamingAudioView rootView,
      @NonNull StreamingAudioView streamingAudioView) {
    this.rootView = rootView;
    this.streamingAudioView = streamingAudioView;
  }

  @Override
  @NonNull
  public StreamingAudioView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStreamingAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStreamingAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_streaming_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStreamingAudioBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at runtime, so this check turns a null root into an immediate
    // NullPointerException; a cast of null would otherwise succeed silently.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type makes this cast throw ClassCastException.
    StreamingAudioView streamingAudioView = (StreamingAudioView) rootView;

    return new FragmentStreamingAudioBinding((StreamingAudioView) rootView, streamingAudioView);
  }
}
