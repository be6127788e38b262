package com.ixrotor.android.mln.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Used to dynamically restrict the size of UI elements. Resizes the FrameLayout according to the aspect ratio
 * requested. Can also fill the available space or fit the target dimension.
 */
public class AspectFrameLayout extends FrameLayout {
    private static final int CONSTRAIN_WIDTH = 0;
    private static final int CONSTRAIN_HEIGHT = 1;

    /**
     * The target aspect ratio.
     */
    private float ratio;

    /**
     * <p>
     * The dimension that is computed from the other (reference) dimension using the ratio.
     * </p>
     * The constraint can be: <ul> <li>{@link #CONSTRAIN_WIDTH}</li> <li>{@link #CONSTRAIN_HEIGHT}</li> </ul>
     */
    private int constraint;

    /**
     * Applies ratio to the child view if true.
     */
    private boolean enableRatio;

    /**
     * If true both dimensions are measured exactly, filling the available space.
     */
    private boolean fillSpace;

    /**
     * If true and the constrained dimension does not fit the available space the reference is reduced so that it
     * fits.
     */
    private boolean fitSpace;

    /**
     * Wrapper for temp measurements
     */
    private Spec spec = new Spec();

    public AspectFrameLayout(Context context) {
        this(context, null);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AspectFrameLayout);
        ratio = ta.getFloat(R.styleable.AspectFrameLayout_aspectRatio, 1f);
        int constrainAttr = ta.getInt(R.styleable.AspectFrameLayout_constrain, CONSTRAIN_WIDTH);
        fillSpace = ta.getBoolean(R.styleable.AspectFrameLayout_fillSpace, false);
        fitSpace = ta.getBoolean(R.styleable.AspectFrameLayout_fitSpace, false);
        enableRatio = ta.getBoolean(R.styleable.AspectFrameLayout_enableAspect, true);
        ta.recycle();

        switch (constrainAttr) {
            case CONSTRAIN_WIDTH:
                constraint = CONSTRAIN_WIDTH;
                break;

            case CONSTRAIN_HEIGHT:
                constraint = CONSTRAIN_HEIGHT;
                break;

            default:
                throw new IllegalArgumentException("Reference dimension must be width or height");
        }
    }

    public AspectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    @ConstrainedDimension
    public int getConstraint() {
        return constraint;
    }

    public void setConstraint(@ConstrainedDimension int constraint) {
        this.constraint = constraint;
        requestLayout();
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int frameHeight;
        int frameWidth;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        boolean fillAttempted = false;
        if (fillSpace) {
            widthMode = MeasureSpec.EXACTLY;
            heightMode = MeasureSpec.EXACTLY;
        }

        if (enableRatio) {
            switch (constraint) {
                case CONSTRAIN_WIDTH:
                    // With width constrained, height is the reference: width = height * ratio. For
                    // example height 200 and ratio 1.5 give width 300.
                    fillAttempted = constrain(heightSize, widthSize, spec);
                    // When the fit pass shrank the reference, the reduced height must be used, or
                    // the width would no longer match the ratio.
                    frameHeight = fillAttempted ? spec.reference : heightSize;
                    frameWidth = spec.constraint;
                    // The computed width takes the height's measure mode, so an exact height
                    // yields an exact width.
                    widthMode = heightMode;
                    break;

                case CONSTRAIN_HEIGHT:
                    // With height constrained, width is the reference and height = width * ratio.
                    fillAttempted = constrain(widthSize, heightSize, spec);
                    frameHeight = spec.constraint;
                    frameWidth = fillAttempted ? spec.reference : widthSize;
                    // The computed height takes the width's measure mode.
                    heightMode = widthMode;
                    break;

                default:
                    // unknown constraint: measure without the ratio
                    frameHeight = heightSize;
                    frameWidth = widthSize;
                    break;
            }
        } else {
            frameHeight = heightSize;
            frameWidth = widthSize;
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(frameWidth, widthMode);
        int heightSpec = MeasureSpec.makeMeasureSpec(frameHeight, heightMode);


        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Sets the validated reference and constraint sides applies the target aspect ratio to the constraint.
     *
     * @param reference The size of the reference dimension.
     * @param side      The space available for the constrained dimension.
     * @param spec      A container for the measured dimensions. Mutated by this method.
     * @return True if the constraint did not fit and the reference was reduced.
     */
    private boolean constrain(int reference, int side, Spec spec) {
        // Both results are truncated to int, so the ratio is approximate to one pixel.
        spec.reference = reference;
        spec.constraint = (int) (reference * ratio);

        boolean fillAttempted = false;

        // Only with fitSpace is the computed side limited to the available space. For example side
        // 300, ratio 2 and reference 200 give 400, so the reference becomes 150 and the side 300.
        if (fitSpace && spec.constraint > side) {
            fillAttempted = true;
            // Dividing by ratio assumes a ratio other than zero; a zero ratio yields an infinite
            // float that the int cast saturates.
            spec.reference = (int) (side / ratio);
            spec.constraint = (int) (spec.reference * ratio);
        }

        return fillAttempted;
    }

    private static class Spec {
        int reference;
        int constraint;
    }

    @IntDef({CONSTRAIN_WIDTH, CONSTRAIN_HEIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConstrainedDimension {
    }

}
