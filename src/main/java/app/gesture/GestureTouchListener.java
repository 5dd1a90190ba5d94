/*
 * Passes every touch event of a view to a GestureDetector whose fling handler chooses between two
 * abstract callbacks. A mostly horizontal fling with at least 100 px of travel and at least 100
 * px/s of speed calls onNext when it moves leftward and onPrevious when it moves rightward.
 * Subclasses supply only the two callbacks.
 */
package app.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling on a view into onNext (right to left) or onPrevious (left to right).
 */
public abstract class GestureTouchListener implements View.OnTouchListener {
    /**
     * Minimum horizontal travel, in pixels, between the fling's first and last events.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public GestureTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this listener;
                // returning false here would mean onFling is never reached.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                // The detector can pass a null start event when it did not see the down event.
                if (start == null) {
                    return false;
                }
                float dx = end.getX() - start.getX();
                // Example: dx = -150, dy = 40, velocityX = -800 passes all three checks, and
                // because dx < 0 it calls onNext.
                if (Math.abs(dx) < Math.abs(end.getY() - start.getY())
                        || Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
                    return false;
                }
                if (dx < 0) {
                    onNext();
                } else {
                    onPrevious();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onNext();

    public abstract void onPrevious();
}
