/*
 * Exposes the views of the view_article_video card layout as typed final fields for a layout that
 * contains a TextureView, a dimming View and text and footer sections. inflate builds the tree and
 * passes its root to bind. bind finds each child by id in a fixed order and wraps the full_text
 * and stream_footer views in their own nested bindings. It fails on the first id that is missing.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

import pl.droidsonroids.gif.GifImageView;

public final class ViewArticleVideoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed as plain View, so any view class carrying id dimmer_view satisfies the lookup.
   */
  @NonNull
  public final View dimmerView;

  @NonNull
  public final StreamTextLayoutBinding fullText;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Barrier mediaBarrier;

  @NonNull
  public final GifImageView mediaTypeGif;

  @NonNull
  public final TextView mediaTypeText;

  @NonNull
  public final CardView rootCard;

  @NonNull
  public final StreamFooterShareBinding streamFooter;

  /**
   * Found last in bind; the binding only hands the TextureView to callers and sets nothing on it.
   */
  @NonNull
  public final TextureView textureSurface;

  private ViewArticleVideoBinding(@NonNull CardView rootView, @NonNull View dimmerView,
      @NonNull StreamTextLayoutBinding fullText, @NonNull ImageView imageView,
      @NonNull Barrier mediaBarrier, @NonNull GifImageView mediaTypeGif,
      @NonNull TextView mediaTypeText, @NonNull CardView rootCard,
      @NonNull StreamFooterShareBinding streamFooter, @NonNull TextureView textureSurface) {
    this.rootView = rootView;
    this.dimmerView = dimmerView;
    this.fullText = fullText;
    this.imageView = imageView;
    this.mediaBarrier = mediaBarrier;
    this.mediaTypeGif = mediaTypeGif;
    this.mediaTypeText = mediaTypeText;
    this.rootCard = rootCard;
    this.streamFooter = streamFooter;
    this.textureSurface = textureSurface;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewArticleVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewArticleVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_article_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewArticleVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // dimmer_view is checked first, so its absence is reported ahead of any other missing view.
      id = R.id.dimmer_view;
      View dimmerView = rootView.findViewById(id);
      if (dimmerView == null) {
        break missingId;
      }

      id = R.id.full_text;
      View fullText = rootView.findViewById(id);
      if (fullText == null) {
        break missingId;
      }
      // Built before the remaining lookups run; if a later id is missing, this nested binding is
      // simply discarded along with the others.
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      id = R.id.image_view;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.media_barrier;
      Barrier mediaBarrier = rootView.findViewById(id);
      if (mediaBarrier == null) {
        break missingId;
      }

      id = R.id.media_type_gif;
      GifImageView mediaTypeGif = rootView.findViewById(id);
      if (mediaTypeGif == null) {
        break missingId;
      }

      id = R.id.media_type_text;
      TextView mediaTypeText = rootView.findViewById(id);
      if (mediaTypeText == null) {
        break missingId;
      }

      // Cast of the root itself with no lookup; a root that is not a CardView throws
      // ClassCastException here.
      CardView rootCard = (CardView) rootView;

      id = R.id.stream_footer;
      View streamFooter = rootView.findViewById(id);
      if (streamFooter == null) {
        break missingId;
      }
      StreamFooterShareBinding binding_streamFooter = StreamFooterShareBinding.bind(streamFooter);

      id = R.id.texture_surface;
      // texture_surface is the last lookup, so when only it is missing, both nested bindings have
      // already been built before the exception is thrown.
      TextureView textureSurface = rootView.findViewById(id);
      if (textureSurface == null) {
        break missingId;
      }

      return new ViewArticleVideoBinding((CardView) rootView, dimmerView, binding_fullText,
          imageView, mediaBarrier, mediaTypeGif, mediaTypeText, rootCard, binding_streamFooter,
          textureSurface);
    }
    // id still holds the value set just before the failed lookup, and its resource name is placed
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
