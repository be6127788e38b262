/*
 * Turns touches on a view into a vertical drag that ends in either dismissal or a snap-back,
 * reported to a listener. Each event goes to the gesture detector first, and only events it does
 * not consume drive the drag. Down resets the state and opens a VelocityTracker, move shifts the
 * view by the accumulated finger delta, and up weighs distance plus scaled velocity. The tracker
 * exists only from down to up or cancel, so move and up rely on a preceding down. The listener is
 * held weakly and its callbacks are skipped once it is gone.
 */
package com.obdaro.android.mln.ads.views.appopen;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Tracks vertical swipes on a view and reports start, cancel or dismissal
 * to a listener.
 */
class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    /**
     * Scales velocity in px/ms into the same units as travel. A 150 px drag at 6 px/ms scores 150
     * + 300 = 450, over 400, and dismisses. At 4 px/ms it scores 350 and cancels.
     */
    private static final int VELOCITY_COEFFICIENT = 50;
    private static final int TOTAL_TRAVEL_TO_DISMISS = 400;

    VelocityTracker tracker;

    float origY;
    float lastY;
    float velocityY;
    float accumulatedY;
    WeakReference<Listener> listenerRef;

    SwipeTouchListener(Listener listener, GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!gestureDetector.onTouchEvent(event)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onActionDown(v, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onActionMove(v, event);
                    break;
                case MotionEvent.ACTION_UP:
                    onActionUp(v, event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onActionCancel();
                    break;
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void onActionMove(View v, MotionEvent event) {
        tracker.addMovement(event);
        // Event y is relative to the already-translated view, so adding translationY gives a
        // steady finger position. Without it, each move would feed back the view's own shift.
        float y = event.getY() + v.getTranslationY();
        float yMotion = y - lastY;
        accumulatedY += yMotion;
    v.setTranslationY(accumulatedY);
    // Units of 1 give velocity in pixels per millisecond, the unit onActionUp and the fragment's
    // dismissal travel expect.
    tracker.computeCurrentVelocity(1);
    velocityY = tracker.getYVelocity();
    lastY = y;
    }

    private void onActionDown(View v, MotionEvent event) {
        origY = event.getY();
        lastY = event.getY();
        accumulatedY = 0f;
        velocityY = 0;
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        } else {
            tracker.clear();
        }
        tracker.addMovement(event);

        Listener listener = listenerRef.get();
        if (listener != null) {
            listener.onStartSwipe();
        }
    }

    private void onActionUp(View v, MotionEvent event) {
        // see if we have enough "dismissal triggers" (total movement, velocity)
        float projectUnits = Math.abs(accumulatedY) + Math.abs(velocityY * VELOCITY_COEFFICIENT);
        if (projectUnits > TOTAL_TRAVEL_TO_DISMISS) {
            Listener listener = this.listenerRef.get();
            if (listener != null) {
                // A floor of 1.5 px/ms keeps slow but long drags moving off screen. The sign
                // follows the drag, so a 420 px upward drag at 0.4 px/ms reports -1.5.
                float velocityUsed = Math.max(Math.abs(velocityY), 1.5f);
                listener.onDismissedWithSwipe(v, accumulatedY < 0 ? -velocityUsed : velocityUsed);
            } else {
                // listener is gone; hide the view immediately
                v.animate().alpha(0f).setDuration(0);
            }
        } else {
            Listener listener = this.listenerRef.get();
            if (listener != null) {
                listener.onCancelSwipe();
            }
        }
        tracker.recycle();
        tracker = null;
    }

    private void onActionCancel() {
        Listener listener = this.listenerRef.get();
        if (listener != null) {
            listener.onCancelSwipe();
        }
        // A cancel can arrive with no tracker open, so it is null-checked here, unlike in
        // onActionUp.
        if (tracker != null) {
            tracker.recycle();
            tracker = null;
        }
    }

    public interface Listener {
        void onStartSwipe();

        void onCancelSwipe();

        void onDismissedWithSwipe(View v, float velocity);
    }
}
