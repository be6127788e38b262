/*
 * Reports onAdClicked when a confirmed single tap lands inside the target view's layout box. The
 * target view and the listener are both held through weak references, so a collected target or
 * listener turns taps into no-ops.
 */
package com.obdaro.android.mln.ads.views.appopen;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * With a specific View to test against,
 * throw a click if the x/y is contained within the target view
 */
class TargetViewSingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final WeakReference<View> clickableView;
    private final WeakReference<Listener> listener;

    public TargetViewSingleTapGestureListener(View clickableView, Listener listener) {
        this.clickableView = new WeakReference<>(clickableView);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        View clickable = clickableView.get();
        if (clickable != null) {
            // The box is the target's layout position in its parent, tested against event
            // coordinates of the touched view. With bounds (0,100,1080,700), a tap at (540,300)
            // hits and one at (540,50) misses.
            Rect boundsholder = new Rect(clickable.getLeft(), clickable.getTop(), clickable.getRight(), clickable.getBottom());
            if (boundsholder.contains((int) e.getX(), (int) e.getY())) {
                Listener listener = TargetViewSingleTapGestureListener.this.listener.get();
                if (listener != null) {
                    listener.onAdClicked(clickable);
                }

            }
        }

        // Returns true whether or not the tap hit, so SwipeTouchListener skips its drag handling
        // for this event either way.
        return true;
    }

    /**
     * Messages specific to click analysis
     */
    interface Listener {
        void onAdClicked(View v);
    }
}
