/*
 * Turns raw touch events into four swipe callbacks: onTouch passes each event to a
 * GestureDetector, and its onFling picks a direction and calls one of the empty onSwipe methods,
 * which subclasses override. The choice rests on the start and end points of the gesture and on
 * its velocity.
 */
package app.ui.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Recognises flings on the view it is set on and calls onSwipeLeft/Right/Top/Bottom; override the
 * directions that should do something.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * A fling counts only if it travels more than 100 pixels along its main axis and moves faster
     * than 100 pixels per second on that axis.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the gesture so the following moves and the fling reach this detector.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // With no starting event there is no distance to measure, so the fling is ignored.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The larger axis decides the direction: dx=150, dy=40 is horizontal, and dx>0
                // calls onSwipeRight. When |dx| equals |dy| the fling is judged as vertical.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        if (dx > 0) onSwipeRight(); else onSwipeLeft();
                        return true;
                    }
                } else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    if (dy > 0) onSwipeBottom(); else onSwipeTop();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
