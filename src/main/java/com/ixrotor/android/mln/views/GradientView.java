/*
 * Builds a GradientDrawable from XML attributes, sets it as the view's background, and sizes the
 * view as a fraction of the space its parent offers. The constructors read the styled attributes
 * and hand them to init, which stores them and calls buildGradient. onMeasure later uses the
 * stored ratios and clamps, and the gradient itself is built once, at construction.
 */
package com.ixrotor.android.mln.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * <p>
 * Takes GradientView style properties in XML and converts them to a backing GradientDrawable that becomes the
 * background of this View.
 * </p>
 */
public class GradientView extends View {
    public static final int DEFAULT_TYPE = 0;
    public static final int DEFAULT_ORIENTATION = 0;
    public static final int DEFAULT_COLOR = 0;

    /**
     * The orientation attribute indexes this array, and each entry goes to
     * GradientDrawable.Orientation.valueOf, so entries must match that enum's constant names
     * exactly or valueOf throws.
     */
    private static final String[] ORIENTATION_NAMES = new String[]{
            "BL_TR",
            "BOTTOM_TOP",
            "BR_TL",
            "LEFT_RIGHT",
            "RIGHT_LEFT",
            "TL_BR",
            "TOP_BOTTOM",
            "TR_BL"
    };

    /**
     * The type attribute indexes this array, so with its single entry only 0 is in range.
     */
    private static final int[] GRADIENT_TYPES = new int[]{
            GradientDrawable.LINEAR_GRADIENT
    };
    private GradientDrawable mGradient;

    private int mGradientType;
    private int[] mGradientColors;
    private int mGradientOrientation;
    private float mGradientWidthRatio;
    private float mGradientHeightRatio;
    private int mMaxWidth;
    private int mMaxHeight;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientView);
        init(a);
        a.recycle();
    }

    public GradientView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientView, defStyle, 0);
        init(a);
        a.recycle();
    }

    @SuppressWarnings("ResourceType")
    private void init(TypedArray a) {
        mGradientOrientation = a.getInt(R.styleable.GradientView_orientation, DEFAULT_ORIENTATION);
        mGradientType = a.getInt(R.styleable.GradientView_type, DEFAULT_TYPE);

        // Unset colors default to 0, which is fully transparent.
        mGradientColors = new int[]{
                a.getColor(R.styleable.GradientView_startColor, DEFAULT_COLOR),
                a.getColor(R.styleable.GradientView_stopColor, DEFAULT_COLOR)
        };
        mGradientHeightRatio = a.getFloat(R.styleable.GradientView_gradientHeightRatio, 1f);
        mGradientWidthRatio = a.getFloat(R.styleable.GradientView_gradientWidthRatio, 1f);
        // A clamp of 0, the default, leaves that dimension unclamped in onMeasure.
        mMaxWidth = (int) a.getDimension(R.styleable.GradientView_clampWidth, 0);
        mMaxHeight = (int) a.getDimension(R.styleable.GradientView_clampHeight, 0);

        buildGradient();
    }

    private void buildGradient() {
        GradientDrawable.Orientation orientation =
                GradientDrawable.Orientation.valueOf(ORIENTATION_NAMES[mGradientOrientation]);
        int type = GRADIENT_TYPES[mGradientType];

        mGradient = new GradientDrawable(orientation, mGradientColors);
        mGradient.setGradientType(type);
        setBackground(mGradient);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int availableHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Size is the offered size times the ratio, then capped by a positive clamp, then kept no
        // larger than offered. Example: 400x300 offered, width ratio 0.5, height ratio 2 and
        // clampHeight 250 give 200 wide and min(600, 250) = 250 high.
        int widthTotal = (int) (availableWidth * mGradientWidthRatio);
        int heightTotal = (int) (availableHeight * mGradientHeightRatio);

        if (mMaxWidth > 0) {
            widthTotal = Math.min(widthTotal, mMaxWidth);
        }
        if (mMaxHeight > 0) {
            heightTotal = Math.min(heightTotal, mMaxHeight);
        }

        widthTotal = Math.min(availableWidth, widthTotal);
        heightTotal = Math.min(availableHeight, heightTotal);

        setMeasuredDimension(widthTotal, heightTotal);
    }
}
