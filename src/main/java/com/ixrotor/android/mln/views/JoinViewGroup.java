/*
 * Lays children out in one row or column, in child order, with a fixed gap between neighbours.
 * onMeasure measures each child against the parent's specs, sums their sizes along the orientation
 * axis and takes the largest across it, adding padding and gaps. onLayout then places each visible
 * child one after another using the measured sizes and margins. Orientation comes from
 * android:orientation or from setOrientation, which requests a new layout.
 */
package com.ixrotor.android.mln.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;

import com.ixrotor.android.mln.views.utils.MeasureUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JoinViewGroup extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    @IntDef(value = {HORIZONTAL, VERTICAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }

    private final int innerSpace;
    @Orientation
    private int orientation;


    public JoinViewGroup(Context context) {
        this(context, null);
    }

    public JoinViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoinViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JoinViewGroup);
        // Gap in pixels placed between each pair of neighbouring children.
        innerSpace = (int) ta.getDimension(R.styleable.JoinViewGroup_innerPadding, 0);
        //noinspection WrongConstant
        orientation = ta.getInt(R.styleable.JoinViewGroup_android_orientation, HORIZONTAL);

        ta.recycle();
    }

    public void setOrientation(@Orientation int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Called first so that getMeasuredWidth and getMeasuredHeight hold the spec sizes used in
        // the available-space step below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        int totalWidth = (getPaddingLeft() + getPaddingRight());
        int totalHeight = (getPaddingTop() + getPaddingBottom());

        //Determine available space
        int availableWidth = Integer.MAX_VALUE;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            availableWidth = getMeasuredWidth() - totalWidth;
        }
        int availableHeight = Integer.MAX_VALUE;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            availableHeight = getMeasuredHeight() - totalHeight;
        }

        int totalSpacing = 0;
        if (childCount > 1) {
            //Reduce available space by the inner spacing between views
            totalSpacing = (innerSpace * (childCount - 1));
            if (orientation == VERTICAL) {
                availableHeight -= totalSpacing;
                availableHeight /= childCount;
                totalHeight += totalSpacing;
            } else {
                availableWidth -= totalSpacing;
                availableWidth /= childCount;
                totalWidth += totalSpacing;
            }
        }

        //Measure the contained views so we know their size for layout
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childAvailableWidth = availableWidth - MeasureUtils.getMarginWidth(child);
            int childAvailableHeight = availableHeight - MeasureUtils.getMarginHeight(child);
            // The child is measured against the full parent specs. The per-child share and the
            // margins only cap the value added to the totals, not the child's measured size, which
            // onLayout uses.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = Math.min(childAvailableWidth, child.getMeasuredWidth());
            int h = Math.min(childAvailableHeight, child.getMeasuredHeight());
            if (orientation == VERTICAL) {
                // Across the axis the total is the widest or tallest child plus padding; along the
                // axis the sizes add up.
                totalWidth = Math.max(totalWidth, w + (getPaddingLeft() + getPaddingRight()));
                totalHeight += h;
            } else {
                totalWidth += w;
                totalHeight = Math.max(totalHeight, h + (getPaddingTop() + getPaddingBottom()));
            }

        }

        totalWidth = MeasureUtils.clampToSpec(totalWidth, widthMeasureSpec);
        totalHeight = MeasureUtils.clampToSpec(totalHeight, heightMeasureSpec);
        setMeasuredDimension(totalWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // offset runs along the orientation axis from the leading padding, while the cross axis
        // stays at the top or left padding for every child.
        int offset = orientation == VERTICAL ? top : left;


        int childCount = getChildCount();
        for (int index = 0; index < childCount; ++index) {
            View child = getChildAt(index);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int spaceUsed;
            if (orientation == VERTICAL) {
                layoutView(child, left, offset);
                spaceUsed = MeasureUtils.getMarginHeight(child) + child.getMeasuredHeight();
            } else {
                layoutView(child, offset, top);
                spaceUsed = MeasureUtils.getMarginWidth(child) + child.getMeasuredWidth();
            }
            // Advances past the child's size, its margins and one gap; e.g. horizontal, padding
            // 10, widths 50 and 60, gap 8 and no margins give lefts 10 and 68.
            offset += spaceUsed + innerSpace;
        }
    }

    private void layoutView(View child, int l, int t) {
        // Leading margins shift the child within its slot.
        l += MeasureUtils.getMarginLeft(child);
        t += MeasureUtils.getMarginTop(child);
        child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return super.generateLayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return super.generateDefaultLayoutParams();
    }
}
