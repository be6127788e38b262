/*
 * Slides its first child sideways by a share of maxDistance and draws an indicator drawable at the
 * left padding whose height grows as the child moves. setIndicated sets the translation, and
 * dispatchDraw reads that translation back to size the indicator, so the two stay in step through
 * the child's translationX.
 */
package com.ixrotor.android.mln.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class IndicatorFrame extends FrameLayout {
    private final Drawable indicator;
    private final float maxDistance;
    private final float indicatorSpace;
    private float percentIndicated;

    public IndicatorFrame(Context context) {
        super(context);
        // With no attributes there is no indicator and maxDistance is -1, so dispatchDraw never
        // draws one.
        indicator = null;
        maxDistance = -1;
        indicatorSpace = 0;
    }

    public IndicatorFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IndicatorFrame);
        indicator = ta.getDrawable(R.styleable.IndicatorFrame_indicator);
        maxDistance = ta.getDimension(R.styleable.IndicatorFrame_maxDistance, -1);
        percentIndicated = ta.getFloat(R.styleable.IndicatorFrame_percentIndicated, 0);
        float indicatorPad = ta.getDimension(R.styleable.IndicatorFrame_indicatorPad, 0);
        ta.recycle();
        if (indicator != null) {
            indicatorSpace = indicator.getIntrinsicWidth() + indicatorPad;
        } else {
            indicatorSpace = 0;
        }

        // No children exist yet at this point, so this only stores the value; onFinishInflate
        // applies it again once the child is inflated.
        setIndicated(percentIndicated);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setIndicated(percentIndicated);
    }

    public void setIndicated(float percent) {
        percentIndicated = Math.min(1, Math.max(0, percent));
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationX(maxDistance * percent);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (indicator != null && maxDistance > 0 && getChildCount() > 0) {
            int indicatorRight = indicator.getIntrinsicWidth();
            int delta = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

            float xOffset = getChildAt(0).getTranslationX();
            // The fraction is how far the translation is past indicatorSpace within the rest of
            // maxDistance, and the indicator takes that share of the content height, centered.
            // Example: height 100, no padding, maxDistance 200, indicatorSpace 40 and translation
            // 120 give 0.5, so top 25 and bottom 75; at 200 it spans 0 to 100.
            delta *= (xOffset - indicatorSpace) / (maxDistance - indicatorSpace);
            delta = getMeasuredHeight() - delta;
            int top = delta / 2;
            int bottom = getMeasuredHeight() - top;
            indicatorRight += getPaddingLeft();
            indicator.setBounds(getPaddingLeft(), top, indicatorRight, bottom);
            indicator.draw(canvas);
        }
    }
}
