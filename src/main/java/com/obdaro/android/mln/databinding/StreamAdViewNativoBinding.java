/*
 * Holds typed, non-null references to the views of the stream_ad_view_nativo layout: a CardView
 * root with a content image, disclaimer text, nested text block and stream footer. Both inflate
 * overloads inflate the card and pass it to bind. bind checks each required id in a fixed order,
 * binds full_text through StreamTextLayoutBinding.bind, and builds the object only when all views
 * are found.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.StreamFooterViewGroup;

public final class StreamAdViewNativoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView adContentImage;

  @NonNull
  public final TextView disclaimer;

  /**
   * This is a nested binding rather than a view, so its title and description are reached through
   * it.
   */
  @NonNull
  public final StreamTextLayoutBinding fullText;

  /**
   * This is the same object as rootView.
   */
  @NonNull
  public final CardView rootCard;

  @NonNull
  public final StreamFooterViewGroup streamFooter;

  private StreamAdViewNativoBinding(@NonNull CardView rootView,
      @NonNull ImageView adContentImage, @NonNull TextView disclaimer,
      @NonNull StreamTextLayoutBinding fullText, @NonNull CardView rootCard,
      @NonNull StreamFooterViewGroup streamFooter) {
    this.rootView = rootView;
    this.adContentImage = adContentImage;
    this.disclaimer = disclaimer;
    this.fullText = fullText;
    this.rootCard = rootCard;
    this.streamFooter = streamFooter;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamAdViewNativoBinding inflate(@NonNull LayoutInflater inflater) {
    // No container is given, so the inflated root keeps no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamAdViewNativoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching. Attaching happens below only if
    // requested, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.stream_ad_view_nativo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamAdViewNativoBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // A null lookup jumps past the return with id on the failing view. For example, if
    // ad_content_image exists and disclaimer does not, the error names disclaimer and full_text is
    // never checked.
    missingId: {
      id = R.id.ad_content_image;
      ImageView adContentImage = rootView.findViewById(id);
      if (adContentImage == null) {
        break missingId;
      }

      id = R.id.disclaimer;
      TextView disclaimer = rootView.findViewById(id);
      if (disclaimer == null) {
        break missingId;
      }

      id = R.id.full_text;
      View fullText = rootView.findViewById(id);
      if (fullText == null) {
        break missingId;
      }
      // The inner bind throws its own missing-view error if the text block lacks description or
      // title.
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      // A root that is not a CardView throws ClassCastException here instead of the missing-view
      // error.
      CardView rootCard = (CardView) rootView;

      id = R.id.stream_footer;
      StreamFooterViewGroup streamFooter = rootView.findViewById(id);
      if (streamFooter == null) {
        break missingId;
      }

      return new StreamAdViewNativoBinding((CardView) rootView, adContentImage, disclaimer,
          binding_fullText, rootCard, streamFooter);
    }
    // Resources.getResourceName turns the failed id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
