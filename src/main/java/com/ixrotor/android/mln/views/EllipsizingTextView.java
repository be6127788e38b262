/*
 * Shows text cut with a trailing ellipsis so that it fits a number of lines, and keeps the full
 * text so it can be cut again when the width changes. setText stores the original, and
 * onSizeChanged passes it back through setText once a new nonzero width is known.
 */
package com.ixrotor.android.mln.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class EllipsizingTextView extends AppCompatTextView {

    /**
     * Above this many lines the text is set uncut.
     */
    private static final int MAX_ELLIPSIZE_LINES = 100;
    private int mMaxLines;
    private CharSequence mFullText;

    public EllipsizingTextView(Context context) {
        this(context, null);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                new int[]{android.R.attr.maxLines},
                defStyle, 0);
        // Reads android:maxLines, defaulting to 1 when the attribute is absent.
        mMaxLines = a.getInteger(0, 1);
        a.recycle();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        mFullText = text;
        // The budget is width times line count, treated as one line of pixels; e.g. width 300 and
        // 2 lines gives 600 px. Width is 0 before layout, so text passes uncut until then.
        super.setText((getWidth() == 0 || mMaxLines > MAX_ELLIPSIZE_LINES)
                        ? text
                        : TextUtils.ellipsize(
                                text,
                                getPaint(),
                                (getWidth() * mMaxLines),
                                TextUtils.TruncateAt.END,
                                false,
                                null),
                type
        );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && oldw != w) {
            setText(mFullText);
        }
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        mMaxLines = maxlines;
    }
}
