/*
 * Binds an onboarding layout with a location button, location name, summary and title text, a map
 * frame, a GifImageView, a next button and three guidelines, one field each. Both inflate
 * overloads end in bind. bind searches the root's subtree for ten required IDs in a fixed order
 * and hands the views to the private constructor only if all are found. The first absent ID stops
 * binding with a NullPointerException that carries its resource name, and a root that is not a
 * ConstraintLayout fails at the final cast.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.onboarding.utils.OutlineButton;

import pl.droidsonroids.gif.GifImageView;

public final class FragmentOnboardingWeatherLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline leftTextInset;

  /**
   * OutlineButton is a project class; the lookup result is cast to it, so any other view type
   * under location_button throws ClassCastException.
   */
  @NonNull
  public final OutlineButton locationButton;

  @NonNull
  public final TextView locationName;

  /**
   * The field is typed only as FrameLayout; content added to it at run time is outside this
   * binding.
   */
  @NonNull
  public final FrameLayout mapFrame;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final GifImageView rainGif;

  @NonNull
  public final Guideline rightTextInset;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  @NonNull
  public final Guideline topTextInset;

  private FragmentOnboardingWeatherLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline leftTextInset, @NonNull OutlineButton locationButton,
      @NonNull TextView locationName, @NonNull FrameLayout mapFrame, @NonNull Button nextButton,
      @NonNull GifImageView rainGif, @NonNull Guideline rightTextInset, @NonNull TextView summary,
      @NonNull TextView title, @NonNull Guideline topTextInset) {
    this.rootView = rootView;
    this.leftTextInset = leftTextInset;
    this.locationButton = locationButton;
    this.locationName = locationName;
    this.mapFrame = mapFrame;
    this.nextButton = nextButton;
    this.rainGif = rainGif;
    this.rightTextInset = rightTextInset;
    this.summary = summary;
    this.title = title;
    this.topTextInset = topTextInset;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingWeatherLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached, so parent only supplies layout parameters; addView runs when
   * attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static FragmentOnboardingWeatherLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_weather_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingWeatherLocationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Setting id before each findViewById lets the break carry the missing ID to the error path.
    // The order of the lookups decides which ID is reported when several are absent.
    missingId: {
      id = R.id.left_text_inset;
      Guideline leftTextInset = rootView.findViewById(id);
      if (leftTextInset == null) {
        break missingId;
      }

      id = R.id.location_button;
      OutlineButton locationButton = rootView.findViewById(id);
      if (locationButton == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = rootView.findViewById(id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.map_frame;
      FrameLayout mapFrame = rootView.findViewById(id);
      if (mapFrame == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.rain_gif;
      GifImageView rainGif = rootView.findViewById(id);
      if (rainGif == null) {
        break missingId;
      }

      id = R.id.right_text_inset;
      Guideline rightTextInset = rootView.findViewById(id);
      if (rightTextInset == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = rootView.findViewById(id);
      if (summary == null) {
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

      // No field in this layout comes from the root, so rootView is cast only here, after all ten
      // lookups.
      return new FragmentOnboardingWeatherLocationBinding((ConstraintLayout) rootView,
          leftTextInset, locationButton, locationName, mapFrame, nextButton, rainGif,
          rightTextInset, summary, title, topTextInset);
    }
    // Example: if left_text_inset and location_button are found but location_name is absent, id
    // holds R.id.location_name and the message ends in its package:id/location_name name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
