/*
 * Holds typed references to every view in the article view group layout, so callers look each view
 * up by ID only once. The layout is inflated directly into a parent supplied by the caller, and
 * that parent becomes the binding's root, so bind searches the parent's whole subtree. The three
 * related slots, the subscription topper and the ad frame each get their own binding object, made
 * by that class's bind method as soon as the container view is found. If any required ID is
 * absent, construction stops with a NullPointerException naming the first missing resource.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.views.ScrollProxyFrame;

public final class ArticleViewGroupLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView bottomAdDisclaimer;

  @NonNull
  public final View cardBackground;

  @NonNull
  public final View contentCover;

  @NonNull
  public final TextView foldAdDisclaimer;

  @NonNull
  public final TextView footerAdDisclaimer;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final TextView nextLabel;

  /**
   * The related slots are nested bindings over the views with IDs related_1, related_2 and
   * related_3, built in that order.
   */
  @NonNull
  public final ArticleRelatedLayoutBinding related1;

  @NonNull
  public final ArticleRelatedLayoutBinding related2;

  @NonNull
  public final ArticleRelatedLayoutBinding related3;

  @NonNull
  public final TextView relatedArticle;

  @NonNull
  public final ScrollProxyFrame scrollProxy;

  @NonNull
  public final ViewSubscriptionViewholderBinding subscriptionTopper;

  @NonNull
  public final ArticleAdFrameBinding taboolaFrame;

  @NonNull
  public final WebView webView;

  /**
   * Private, so instances come only from bind, which passes in views it has already found.
   */
  private ArticleViewGroupLayoutBinding(@NonNull View rootView,
      @NonNull TextView bottomAdDisclaimer, @NonNull View cardBackground,
      @NonNull View contentCover, @NonNull TextView foldAdDisclaimer,
      @NonNull TextView footerAdDisclaimer, @NonNull ProgressBar loadingSpinner,
      @NonNull TextView nextLabel, @NonNull ArticleRelatedLayoutBinding related1,
      @NonNull ArticleRelatedLayoutBinding related2, @NonNull ArticleRelatedLayoutBinding related3,
      @NonNull TextView relatedArticle, @NonNull ScrollProxyFrame scrollProxy,
      @NonNull ViewSubscriptionViewholderBinding subscriptionTopper,
      @NonNull ArticleAdFrameBinding taboolaFrame, @NonNull WebView webView) {
    this.rootView = rootView;
    this.bottomAdDisclaimer = bottomAdDisclaimer;
    this.cardBackground = cardBackground;
    this.contentCover = contentCover;
    this.foldAdDisclaimer = foldAdDisclaimer;
    this.footerAdDisclaimer = footerAdDisclaimer;
    this.loadingSpinner = loadingSpinner;
    this.nextLabel = nextLabel;
    this.related1 = related1;
    this.related2 = related2;
    this.related3 = related3;
    this.relatedArticle = relatedArticle;
    this.scrollProxy = scrollProxy;
    this.subscriptionTopper = subscriptionTopper;
    this.taboolaFrame = taboolaFrame;
    this.webView = webView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout straight into parent, because LayoutInflater.inflate with a non-null root
   * and no attach flag adds the new views to that root. The binding is then built on parent
   * itself, so getRoot returns the parent and not a separate inflated view.
   */
  @NonNull
  public static ArticleViewGroupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the argument's name before inflation can touch a null parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.article_view_group_layout, parent);
    return bind(parent);
  }

  /**
   * Looks up each of the fifteen child IDs in a fixed order and returns only when every one was
   * found.
   */
  @NonNull
  public static ArticleViewGroupLayoutBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still holds the ID that failed. For
    // example, if card_background is absent, id equals R.id.card_background at the throw, and the
    // later IDs are never searched.
    int id;
    missingId: {
      id = R.id.bottom_ad_disclaimer;
      TextView bottomAdDisclaimer = rootView.findViewById(id);
      if (bottomAdDisclaimer == null) {
        break missingId;
      }

      id = R.id.card_background;
      View cardBackground = rootView.findViewById(id);
      if (cardBackground == null) {
        break missingId;
      }

      id = R.id.content_cover;
      View contentCover = rootView.findViewById(id);
      if (contentCover == null) {
        break missingId;
      }

      id = R.id.fold_ad_disclaimer;
      TextView foldAdDisclaimer = rootView.findViewById(id);
      if (foldAdDisclaimer == null) {
        break missingId;
      }

      id = R.id.footer_ad_disclaimer;
      TextView footerAdDisclaimer = rootView.findViewById(id);
      if (footerAdDisclaimer == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = rootView.findViewById(id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.next_label;
      TextView nextLabel = rootView.findViewById(id);
      if (nextLabel == null) {
        break missingId;
      }

      id = R.id.related_1;
      View related1 = rootView.findViewById(id);
      if (related1 == null) {
        break missingId;
      }
      // Each nested binding is built right after its container is found, so an error raised inside
      // that nested bind appears before the remaining IDs are checked.
      ArticleRelatedLayoutBinding binding_related1 = ArticleRelatedLayoutBinding.bind(related1);

      id = R.id.related_2;
      View related2 = rootView.findViewById(id);
      if (related2 == null) {
        break missingId;
      }
      ArticleRelatedLayoutBinding binding_related2 = ArticleRelatedLayoutBinding.bind(related2);

      id = R.id.related_3;
      View related3 = rootView.findViewById(id);
      if (related3 == null) {
        break missingId;
      }
      ArticleRelatedLayoutBinding binding_related3 = ArticleRelatedLayoutBinding.bind(related3);

      id = R.id.related_article;
      TextView relatedArticle = rootView.findViewById(id);
      if (relatedArticle == null) {
        break missingId;
      }

      id = R.id.scroll_proxy;
      ScrollProxyFrame scrollProxy = rootView.findViewById(id);
      if (scrollProxy == null) {
        break missingId;
      }

      id = R.id.subscription_topper;
      View subscriptionTopper = rootView.findViewById(id);
      if (subscriptionTopper == null) {
        break missingId;
      }
      ViewSubscriptionViewholderBinding binding_subscriptionTopper = ViewSubscriptionViewholderBinding.bind(subscriptionTopper);

      id = R.id.taboola_frame;
      View taboolaFrame = rootView.findViewById(id);
      if (taboolaFrame == null) {
        break missingId;
      }
      ArticleAdFrameBinding binding_taboolaFrame = ArticleAdFrameBinding.bind(taboolaFrame);

      id = R.id.web_view;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new ArticleViewGroupLayoutBinding(rootView, bottomAdDisclaimer, cardBackground,
          contentCover, foldAdDisclaimer, footerAdDisclaimer, loadingSpinner, nextLabel,
          binding_related1, binding_related2, binding_related3, relatedArticle, scrollProxy,
          binding_subscriptionTopper, binding_taboolaFrame, webView);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
