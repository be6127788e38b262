/*
 * Seek bar that draws its current progress as a text label centered above the thumb, reserving
 * room for it with extra top padding. It listens to its own progress changes to refresh the label
 * and forwards every callback to a listener set by the caller. An optional converter turns
 * progress into the label text.
 */
package com.ixrotor.android.mln.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.lang.ref.WeakReference;

public class LabeledSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Held weakly, so the caller must keep its own reference; once the converter is collected,
     * labels fall back to the plain integer.
     */
    private WeakReference<ProgressConverter> converterRef = new WeakReference<>(null);
    private SeekBar.OnSeekBarChangeListener delegateListener;
    private TextPaint textPaint = new TextPaint();

    private String progressLabel;
    private Rect bounds = new Rect();
    private int labelPadding;
    private int internalPadding;

    public LabeledSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public LabeledSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LabeledSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabeledSeekBar);
        labelPadding = (int) a.getDimension(R.styleable.LabeledSeekBar_labelPadding, 0);
        a.recycle();

        // Must run before setTextPaint, which measures progressLabel.
        updateProgressLabel();

        int textColor = Color.BLACK;
        float textSize = 8 * getResources().getDisplayMetrics().density;
        Typeface typeface = Typeface.DEFAULT;
        setTextPaint(textColor, textSize, typeface);


        textPaint.setTextAlign(Paint.Align.CENTER);

        // Registers this view with the superclass as the real listener; the public setter below
        // only stores the delegate.
        super.setOnSeekBarChangeListener(this);
    }

    public void setTextPaint(int textColor, float textSize, Typeface typeface){
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);

        textPaint.getTextBounds(progressLabel, 0, progressLabel.length(), bounds);

        // Removes the previous reserve from the top padding before adding the new one, so repeated
        // calls replace it rather than stack. Example: top 30 with reserve 10, and a new label 12
        // px high with labelPadding 4, gives reserve 21 and top 41.
        int adjust = getPaddingTop() - internalPadding;
        internalPadding = bounds.height() + labelPadding + 5;

        super.setPadding(getPaddingLeft(), adjust + internalPadding, getPaddingRight(), getPaddingBottom());

        invalidate();
    }

    public void setProgressConverter(ProgressConverter converter) {
        converterRef = new WeakReference<>(converter);
        updateProgressLabel();
    }

    private void updateProgressLabel() {
        int progress = getProgress();
        ProgressConverter converter = converterRef.get();
        if (converter != null) {
            progressLabel = converter.convertProgress(progress);
        } else {
            progressLabel = Integer.toString(progress);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding set from outside always gets the label reserve added on top.
        super.setPadding(left, top + internalPadding, right, bottom);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        delegateListener = l;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateProgressLabel();
        if (delegateListener != null) {
            delegateListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (delegateListener != null) {
            delegateListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (delegateListener != null) {
            delegateListener.onStopTrackingTouch(seekBar);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textPaint.getTextBounds(progressLabel, 0, progressLabel.length(), bounds);

        int left = getPaddingLeft();
        int right = getPaddingRight();
        float normalized = getProgress() / (float) getMax();
        // The thumb's x is progress over max, taken across the width between the paddings; e.g.
        // progress 25 of 100, width 500 and paddings of 20 give 135. The label's baseline sits at
        // its own height, so it is drawn near the top edge.
        int thumbPos = (int) ((normalized * (getMeasuredWidth() - left - right)) + left);
        canvas.drawText(progressLabel, thumbPos, bounds.height(), textPaint);
    }

    public interface ProgressConverter {
        String convertProgress(int progress);
    }
}
