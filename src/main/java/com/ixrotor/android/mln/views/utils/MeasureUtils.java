/*
 * Static helpers for custom views' measuring and layout. One fits a desired size into a parent's
 * measure spec; the others read a child's margins, either as sums or as single sides.
 */
package com.ixrotor.android.mln.views.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Measuring helpers; a view without margin layout params has no margins.
 */
public final class MeasureUtils {

    private MeasureUtils() {
    }

    /**
     * The size a spec allows: EXACTLY gives the spec size, AT_MOST caps size at it, UNSPECIFIED
     * leaves size as it is.
     */
    public static int clampToSpec(int size, int measureSpec) {
        // E.g. with size 300: EXACTLY 200 gives 200, AT_MOST 200 gives 200, AT_MOST 500 gives 300,
        // and UNSPECIFIED gives 300 whatever the spec size.
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.EXACTLY:
                return specSize;
            case View.MeasureSpec.AT_MOST:
                return Math.min(size, specSize);
            default:
                return size;
        }
    }

    public static int getMarginWidth(View view) {
        ViewGroup.MarginLayoutParams margins = margins(view);
        return margins == null ? 0 : margins.leftMargin + margins.rightMargin;
    }

    public static int getMarginHeight(View view) {
        ViewGroup.MarginLayoutParams margins = margins(view);
        return margins == null ? 0 : margins.topMargin + margins.bottomMargin;
    }

    public static int getMarginLeft(View view) {
        ViewGroup.MarginLayoutParams margins = margins(view);
        return margins == null ? 0 : margins.leftMargin;
    }

    public static int getMarginTop(View view) {
        ViewGroup.MarginLayoutParams margins = margins(view);
        return margins == null ? 0 : margins.topMargin;
    }

    /**
     * Null layout params also fail the instanceof test, so a view with no layout params reads as
     * having zero margins.
     */
    private static ViewGroup.MarginLayoutParams margins(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params : null;
    }
}
