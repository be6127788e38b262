/*
 * Autocomplete text field that reports enough text to filter for any input, including empty text,
 * so suggestions can be filtered and shown without waiting for the typed-length threshold.
 */
package com.ixrotor.android.mln.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class AlwaysCompleteTextView extends AppCompatAutoCompleteTextView {
    public AlwaysCompleteTextView(Context context) {
        super(context);
    }

    public AlwaysCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
