/*
 * Shows either a caller-supplied content view or an inflated error layout, switching between them
 * when onEmpty is called, for example by EmptyRecyclerViewWatcher. setError fills the error layout
 * with one of three sets of text and a tinted icon, and applies either dark or light colours.
 * Touch events and vertical scroll queries are passed on to the content view, so the container
 * acts like its content for gestures.
 */
package com.ixrotor.android.mln.streams.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrotor.android.mln.streams.R;
import com.ixrotor.android.mln.views.utils.AppThemeTinter;

/**
 * The default empty list widget used to draw illustration and helpful text if a list is empty.
 * See res/layout/categoryviewer_empty_list_layout.xml for the layout that builds the content.
 * This {@link FrameLayout} will have its content added to it based on the non-empty state.
 */
public class EmptiableListContainer extends FrameLayout implements EmptyRecyclerViewWatcher.OnEmptyStatusListener {

  /**
   * Null until setContentView is given a view; onEmpty(false) requires it.
   */
  private View contentView;
  private boolean contentEmpty = true;
  private TextView textView, subtextView;
  private ImageView imageBackground, image;
  private Boolean darkMode;
  private ConstraintLayout errorLayout;
  /**
   * Saved at inflation because dark mode replaces the background, and light mode must be able to
   * restore it.
   */
  private Drawable defaultErrorBackground;

  public EmptiableListContainer(Context context) {
    this(context, null);
  }

  public EmptiableListContainer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmptiableListContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Inflated without attaching and then added at the end of the constructor, so the error layout
    // is the first child and any content view is added above it.
    View view = LayoutInflater.from(context).inflate(R.layout.categoryviewer_empty_list_layout, this,
        false);
    errorLayout = view.findViewById(R.id.error_layout);
    defaultErrorBackground = errorLayout.getBackground();
    textView = view.findViewById(R.id.text);
    subtextView = view.findViewById(R.id.subtext);
    imageBackground = view.findViewById(R.id.image_background);
    image = view.findViewById(R.id.image);
    addView(view);
  }

  public enum ErrorType {
    INTERNET,
    LOADING,
    CONTENT
  }

  /**
   * The colour tints the icon. darkMode is unboxed, so it must not be null. If error is null, no
   * branch matches and the previous text and icon are kept.
   */
  public void setError(ErrorType error, Integer color, Boolean darkMode){
    Drawable drawable = null;
    if(error == ErrorType.INTERNET){
      textView.setText(R.string.error_internet_text);
      subtextView.setText(R.string.error_internet_subtext);
      drawable = AppThemeTinter.getDrawable(getContext(), R.drawable.ic_wifi_white_24dp, color);
    } else if(error == ErrorType.LOADING) {
      textView.setText(R.string.error_loading_text);
      subtextView.setText(R.string.error_loading_subtext);
      drawable = AppThemeTinter.getDrawable(getContext(), R.drawable.ic_sync_problem_white_24dp, color);
    } else if(error == ErrorType.CONTENT){
      textView.setText(R.string.error_content_text);
      subtextView.setText(R.string.error_content_subtext);
      drawable = AppThemeTinter.getDrawable(getContext(), R.drawable.news_paper, color);
    }
    if(drawable != null){
      image.setImageDrawable(drawable);
    }
    // The circle behind the icon gets the same fixed tint on every call, whatever the error type.
    Drawable backgroundDrawable = AppThemeTinter.getDrawable(getContext(), R.drawable.circle_background, Color.parseColor("#319C9C9C"));
    imageBackground.setImageDrawable(backgroundDrawable);
    // Dark mode sets a black layout background; light mode restores the layout's original background.
    if(darkMode){
      errorLayout.setBackground(new ColorDrawable(Color.BLACK));
      textView.setTextColor(Color.WHITE);
      subtextView.setTextColor(Color.parseColor("#ffeeeeee"));
    } else {
      errorLayout.setBackground(defaultErrorBackground);
      textView.setTextColor(Color.BLACK);
      subtextView.setTextColor(Color.parseColor("#ff111111"));
    }
  }


  /**
   * An empty state hides any content and raises the error layout. A non-empty state needs a
   * content view and does the reverse, so only one of the two is visible.
   */
  @Override public void onEmpty(boolean emptyState) {
    if (emptyState) {
      if (contentView != null) contentView.setVisibility(GONE);
      errorLayout.setVisibility(VISIBLE);
      errorLayout.bringToFront();
    } else {
      // Without content there is nothing to show, so calling this with false before setContentView
      // fails instead of hiding the error layout.
      if (contentView == null) throw new IllegalStateException("Unable to mark null content as non-empty");
      contentView.bringToFront();
      contentView.setVisibility(VISIBLE);
      errorLayout.setVisibility(GONE);
    }
    contentEmpty = true;
  }


  /**
   * Replaces any previous content view, and null just removes it. The new view is added without a
   * visibility change, so onEmpty decides what is shown afterwards.
   */
  public void setContentView(View view) {
    if (contentView != null) removeView(contentView);
    if (view != null) addView(view);
    contentView = view;
  }


  public void setMessage(CharSequence message) {
    textView.setText(message);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (contentView != null) {
      // Calls the content's onTouchEvent directly and returns its result, so content touch
      // handling works even when the event did not hit it.
      return contentView.onTouchEvent(event);
    }
    return super.onTouchEvent(event);
  }

  @Override public boolean canScrollVertically(int direction) {
    // Reports false when there is no content, so parents asking this container about scrolling get
    // the content's answer.
    return contentView != null && contentView.canScrollVertically(direction);
  }
}
