/*
 * Binds the stream_text_layout layout, whose root is a MaxLineTextViewGroup holding title and
 * description text views. The ad card bindings reuse its bind on their full_text child, so its
 * required ids and root cast also apply inside those cards.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.MaxLineTextViewGroup;

public final class StreamTextLayoutBinding implements ViewBinding {
  @NonNull
  private final MaxLineTextViewGroup rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  private StreamTextLayoutBinding(@NonNull MaxLineTextViewGroup rootView,
      @NonNull TextView description, @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.title = title;
  }

  @Override
  @NonNull
  public MaxLineTextViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamTextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the text block gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.stream_text_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamTextLayoutBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // description is looked up before title, so if both are missing the error names description.
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the full_text view is not a
      // MaxLineTextViewGroup, after both text views were found.
      return new StreamTextLayoutBinding((MaxLineTextViewGroup) rootView, description, title);
    }
    // The message carries the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
